/*
 * Adapter over a list of SignPerson.AllsignBean rows: the constructor passes the data and layout
 * id to BaseCommonAdapter, and convert leaves each row's holder unchanged.
 */
package com.fentador.qcdzhapp.pdfsign.adapter;

import android.content.Context;

import com.fentador.qcdzhapp.bean.SignPerson;
import com.fentador.qcdzhapp.commonAdapter.BaseCommonAdapter;
import com.fentador.qcdzhapp.commonAdapter.ViewHolder;

import java.util.List;

public class SignListAdapter extends BaseCommonAdapter<SignPerson.AllsignBean> {

    private Context mContext;
    private List<SignPerson.AllsignBean> list;

    /**
     * The context and list go only to the superclass; the mContext and list fields here are not
     * assigned.
     */
    public SignListAdapter(Context context, List<SignPerson.AllsignBean> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, int position, SignPerson.AllsignBean item) {
    }
}
