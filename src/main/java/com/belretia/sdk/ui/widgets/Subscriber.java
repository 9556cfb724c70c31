/*
 * Package-private callback that receives a RecyclerView with float horizontal and vertical
 * offsets.
 */
package com.belretia.sdk.ui.widgets;

import android.support.v7.widget.RecyclerView;

interface Subscriber {
  void update(RecyclerView recyclerView, float dx, float dy);
}
