/*
 * Forwards business-search requests from a BaseAlreadyActivity to an AlreadySearchModel, and hands
 * the model's list or error message back to that activity. The view reference is the only shared
 * state. destroy nulls it, and each method and callback checks it first, so a reply that arrives
 * after destroy is dropped.
 */
package com.fentador.qcdzhapp.already.dao;

import com.fentador.qcdzhapp.already.view.BaseAlreadyActivity;
import com.fentador.qcdzhapp.base.BasePresent;
import com.fentador.qcdzhapp.bean.CompanyList2;
import com.fentador.qcdzhapp.callback.MessageCallback;

import java.util.List;

public class AlreadySearchPresent implements BasePresent{
    private BaseAlreadyActivity view;
    private AlreadySearchModel model;

    public AlreadySearchPresent(BaseAlreadyActivity view) {
        this.view = view;
        model = new AlreadySearchModel();
    }

    /**
     * Passes the id to the model's name search; a result goes to searchByIdSuccess rather than
     * searchByNameSuccess, and a failure goes to searchFail.
     */
    public void searchById(String id){
        if(null != view){
            model.searchByName(id, new MessageCallback<List<CompanyList2.InfoListBean>, String>() {
                @Override
                public void success(List<CompanyList2.InfoListBean> data) {
                 // The view is checked again because destroy may have run while the request was
                 // pending.
                 if (null != view) view.searchByIdSuccess(data);
                }

                @Override
                public void fail(String data) {
                if (null != view) view.searchFail(data);
                }
            });
        }
    }

    /**
     * Searches the user's done businesses by name; failures go to searchFail.
     */
    public void searchByName(String name){
        if(null != view){
            model.searchByName(name, new MessageCallback<List<CompanyList2.InfoListBean>, String>() {
                @Override
                public void success(List<CompanyList2.InfoListBean> data) {
                    if (null != view) view.searchByNameSuccess(data);
                }

                @Override
                public void fail(String data) {
                    if (null != view) view.searchFail(data);
                }
            });
        }
    }

    @Override
    public void destroy() {
        if(null != view){
            view = null;
        }
    }
}
