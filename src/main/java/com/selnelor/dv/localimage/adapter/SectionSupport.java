package com.selnelor.dv.localimage.adapter;

/**
 * Describes the header rows a {@link SectionAdapter} puts in front of each group of items that
 * share a title.
 */
public interface SectionSupport<T> {

    int sectionHeaderLayoutId();

    int sectionTitleTextViewId();

    String getTitle(T t);
}
