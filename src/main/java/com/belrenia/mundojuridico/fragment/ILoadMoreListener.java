/*
 * Callback asking a list screen to fetch its next page.
 */
package com.belrenia.mundojuridico.fragment;

public interface ILoadMoreListener {
    public void refresh();
}
