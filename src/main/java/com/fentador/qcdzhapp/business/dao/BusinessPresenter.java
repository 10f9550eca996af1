/*
 * Connects BusinessFragment to BusinessModel. It starts requests only while a view is attached and
 * forwards the model's results to the fragment's getBusiSuccess or getBusiFail. destroy clears the
 * view reference, so answers that arrive after the fragment's view is torn down are dropped
 * instead of touching it.
 */
package com.fentador.qcdzhapp.business.dao;

import com.fentador.qcdzhapp.base.BasePresent;
import com.fentador.qcdzhapp.bean.BusiBean;
import com.fentador.qcdzhapp.bean.BusiCountBean;
import com.fentador.qcdzhapp.business.view.BusinessFragment;
import com.fentador.qcdzhapp.callback.MessageCallback;

import java.util.List;

public class BusinessPresenter implements BasePresent {
    private BusinessFragment view;
    private BusinessModel model;

    public BusinessPresenter(BusinessFragment view) {
        this.view = view;
        model = new BusinessModel();
    }

    /**
     * Once destroy has run this starts no request, so a retry through this presenter then shows no
     * result; a new presenter is needed.
     */
    public void getBusiList() {
        if (view != null) {
            model.getBusiList(new MessageCallback<List<BusiBean>, String>() {
                @Override
                public void success(List<BusiBean> list) {
                    // the view may have been released while the request was running
                    if (view != null) {
                        view.getBusiSuccess(list);
                    }
                }

                @Override
                public void fail(String msg) {
                    if (view != null) {
                        view.getBusiFail(msg);
                    }
                }
            });
        }
    }

    public void getBusiCount() {
        if (view != null) {
            model.getBusiCount(new MessageCallback<BusiCountBean, String>() {
                @Override
                public void success(BusiCountBean busiCountBean) {

                }

                @Override
                public void fail(String msg) {

                }
            });
        }
    }


    @Override
    public void destroy() {
        if (view != null) {
            view = null;
        }
    }
}
