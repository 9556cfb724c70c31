/*
 * Shows a list of netbanking options by bank name in a RecyclerView and narrows it with a
 * case-insensitive prefix search. The adapter keeps two list references: the full list given to
 * the constructor and the list currently on screen, which starts as the same list. The inner
 * filter always searches the full list. It then swaps in the result as the displayed list, passes
 * that result to the SearchContentChangeListener and redraws the rows. Position-based and
 * name-based lookups read only the displayed list, so their results depend on the last search.
 */
package com.belretia.sdk.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.belretia.sdk.payment.NetbankingOption;
import com.belretia.sdk.ui.R;
import com.belretia.sdk.ui.events.TextGetter;

import java.util.ArrayList;
import java.util.List;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.NetBankingOptionsViewHolder>implements Filterable, TextGetter {

    /**
     * List currently shown. publishResults replaces it with each search result, so adapter
     * positions always index the filtered view.
     */
    private List<NetbankingOption> netBankingOptionList;
    /**
     * Full list kept from the constructor. Filtering always reads from it, so shortening or
     * clearing a query brings back options that an earlier query removed.
     */
    private List<NetbankingOption> mStringFilterList;
    SearchContentChangeListener searchContentChangeListener;
    private final CustomFilter mFilter;

    public RecyclerViewAdapter(List<NetbankingOption> netBankingOptionList, SearchContentChangeListener searchContentChangeListener) {
        this.netBankingOptionList = netBankingOptionList;
        this.searchContentChangeListener = searchContentChangeListener;
        // The filter holds its own reference to the listener, which publishResults calls after
        // each search.
        mFilter = new CustomFilter(this, searchContentChangeListener);
        mStringFilterList = netBankingOptionList;
    }

    public interface SearchContentChangeListener{
        public void publishSearchResult(List<NetbankingOption> filterList);
    }


    static class NetBankingOptionsViewHolder extends RecyclerView.ViewHolder {
        TextView contactName;

        NetBankingOptionsViewHolder(View itemView) {
            super(itemView);
            contactName = (TextView) itemView.findViewById(R.id.contact_name);
        }
    }

    @Override
    public NetBankingOptionsViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.bank_row_details, viewGroup, false);
        return new NetBankingOptionsViewHolder(v);
    }

    public Filter getFilter() {
        return mFilter;
    }

    @Override
    public void onBindViewHolder(NetBankingOptionsViewHolder holder, int position) {
        // The position indexes into the displayed, possibly filtered, list rather than the full
        // one.
        final NetbankingOption netbankingOption = netBankingOptionList.get(position);
        holder.contactName.setText(netbankingOption.getBankName());
    }

    /**
     * Linear search of the displayed list on getName, not on the bank name shown in the row. It
     * returns the first match, or null if nothing matches. name must be non-null because equals is
     * called on it.
     */
    public NetbankingOption getContactByName(String name) {
        for (NetbankingOption netbankingOption : netBankingOptionList) {
            if (name.equals(netbankingOption.getName())) {
                return netbankingOption;
            }
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return netBankingOptionList.size();
    }

    public NetbankingOption getNetBankingOption(int position){
        return netBankingOptionList.get(position);
    }

    /**
     * Same search as getContactByName, so it also misses options hidden by the current filter.
     */
    public NetbankingOption getNetbankingOptionByName(String name){
        for (NetbankingOption netbankingOption:netBankingOptionList){
            if (name.equals(netbankingOption.getName())){
                return netbankingOption;
            }
        }
        return null;
    }

    public List<NetbankingOption> getNetBankingOptionList(){
        return netBankingOptionList;
    }

    @Override
    public String getTextFromAdapter(int position) {
        // Uppercased first character of getName for the option at this position. An empty name
        // throws StringIndexOutOfBoundsException from charAt(0).
        return String.valueOf(netBankingOptionList.get(position).getName().charAt(0)).toUpperCase();
    }

    private class CustomFilter extends Filter {
        private RecyclerViewAdapter mAdapter;
        SearchContentChangeListener searchContentChangeListener;
        private CustomFilter(RecyclerViewAdapter mAdapter, SearchContentChangeListener searchContentChangeListener) {
            this.mAdapter = mAdapter;
            this.searchContentChangeListener = searchContentChangeListener;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults=new FilterResults();
            // The length check runs before trimming. A query of two spaces passes it, trims to "",
            // and every bank name starts with "", so the result is a new list holding every
            // option.
            if(constraint.length()>0) {
                List<NetbankingOption> filterList=new ArrayList<NetbankingOption>();
                synchronized (this) {
                    String filterString = constraint.toString().toLowerCase().trim();
                    for(NetbankingOption bank:mStringFilterList) {
                        // Prefix match only. The query "al" keeps "Alpha Bank" but not "Metal
                        // Bank".
                        if(bank.getBankName().toLowerCase().startsWith(filterString)) {
                            filterList.add(bank);
                        }
                    }
                }
                System.out.println("Count Number "+filterList.size());
                filterResults.values= filterList;
                filterResults.count = filterList.size();
            } else {
                // An empty query hands back the full list itself rather than a copy.
                filterResults.count = mStringFilterList.size();
                filterResults.values = mStringFilterList;
            }
            return filterResults;
        }
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            System.out.println("Count Number 2 "+((List<NetbankingOption>)results.values).size());
            // The displayed list is replaced before notifyDataSetChanged, so the redraw binds rows
            // from the new result.
            netBankingOptionList=(List<NetbankingOption>)results.values;
            searchContentChangeListener.publishSearchResult((List<NetbankingOption>) results.values);
            notifyDataSetChanged();
        }

    }
}
