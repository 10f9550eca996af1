package com.fentador.qcdzhapp.already.i;

import com.fentador.qcdzhapp.bean.CompanyList;

/**
 * Click on a row of the completed-business list: the action type (1 open, 2 rejection notice,
 * 3 approval notice, 4 licence) and the row's item.
 */
public interface OnItemClick {
    void click(int type, CompanyList.InfoBaseBean bean);
}
