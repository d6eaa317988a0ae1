/*
 * Keeps one News item in a static field, visible to any code in the process.
 */
package com.belrenia.mundojuridico.presenter;

import com.belrenia.mundojuridico.model.News;

public class NewsPresenter {

    public static News mNews;
}
