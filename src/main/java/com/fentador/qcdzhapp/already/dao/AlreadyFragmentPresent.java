/*
 * Relays a request for the user's finished-business list from AlreadyFragment to
 * AlreadyFragmentModel, then hands the result to the fragment's getListSuccess or getListFail. The
 * view reference is the only shared state. destroy clears it, and both callbacks check it before
 * use.
 */
package com.fentador.qcdzhapp.already.dao;

import com.fentador.qcdzhapp.already.view.AlreadyFragment;
import com.fentador.qcdzhapp.base.BasePresent;
import com.fentador.qcdzhapp.bean.CompanyList;
import com.fentador.qcdzhapp.callback.MessageCallback;

public class AlreadyFragmentPresent implements BasePresent{
    private AlreadyFragmentModel model;
    private AlreadyFragment view;
    public AlreadyFragmentPresent(AlreadyFragment view) {
        this.view = view;
        model = new AlreadyFragmentModel();
    }

    public void getCompanyList(){
        if(null != view){
            // The view is checked again inside each callback, so a reply that lands after destroy
            // is dropped instead of reaching the fragment.
            model.getCompanyList(new MessageCallback<CompanyList, String>() {
                @Override
                public void success(CompanyList data) {
                    if (null != view) view.getListSuccess(data);
                }

                @Override
                public void fail(String data) {
                    if (null != view) view.getListFail(data);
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
