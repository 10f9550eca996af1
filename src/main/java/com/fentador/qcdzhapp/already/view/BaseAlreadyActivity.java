package com.fentador.qcdzhapp.already.view;

import com.fentador.qcdzhapp.base.BaseActivity;
import com.fentador.qcdzhapp.bean.CompanyList2;

import java.util.List;

/**
 * Base of the done-business search screens: AlreadySearchPresent delivers its results through
 * these methods.
 */
public abstract class BaseAlreadyActivity extends BaseActivity {

    /**
     * Businesses whose name matched the search text; the list may be empty.
     */
    public abstract void searchByNameSuccess(List<CompanyList2.InfoListBean> data);

    /**
     * Businesses found by id; the list may be empty.
     */
    public abstract void searchByIdSuccess(List<CompanyList2.InfoListBean> data);

    /**
     * A search failed; msg is the text to show.
     */
    public abstract void searchFail(String msg);
}
