/*
 * Declares three screen hooks: setContentRes returns an int, while initView and addData return
 * nothing.
 */
package com.ralrovo.Interface;

public interface IStartView {
    void addData();

    void initView();

    int setContentRes();
}
