package com.fentador.qcdzhapp.bean;

import java.util.List;

/**
 * Contents of the asset businessType.json: every business the grid can show.
 */
public class BusiListBean {
    private List<BusiBean> data;

    public List<BusiBean> getData() {
        return data;
    }
}
