/*
 * Callback that receives the adapter position of a tapped item; its single method also lets a
 * lambda serve as the listener.
 */
package com.tordavex.hackerwallpaper;

public interface ItemClickListener {

    void onItemClick(int position);
}
