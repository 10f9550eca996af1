package com.fentador.qcdzhapp.already.dao;

import com.fentador.qcdzhapp.already.view.AlreadySearchActivity;
import com.fentador.qcdzhapp.base.BasePresent;
import com.fentador.qcdzhapp.bean.CompanyListByName;
import com.fentador.qcdzhapp.callback.MessageCallback;

import java.util.List;

/**
 * Presenter for the search screen. It forwards the model's results to the activity.
 */
public class AlreadySearchPresent implements BasePresent{
    private AlreadySearchActivity view;
    private AlreadySearchModel model;

    public AlreadySearchPresent(AlreadySearchActivity view) {
        this.view = view;
        model = new AlreadySearchModel();
    }

    /**
     * The id argument is sent as the search "value" through searchByName.
     */
    public void searchById(String id){
        if(null != view){
            model.searchByName(id, new MessageCallback<List<CompanyListByName.InfoListBean>, String>() {
                @Override
                public void success(List<CompanyListByName.InfoListBean> data) {
                 view.searchByIdSuccess(data);
                }

                @Override
                public void fail(String data) {
                view.searchByIdFail(data);
                }
            });
        }
    }

    @Override
    public void destroy() {
        // Dropping the reference lets the activity be released. Requests are skipped afterwards.
        if(null != view){
            view = null;
        }
    }
}
