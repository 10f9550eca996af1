package com.fentador.qcdzhapp.bean;

import java.util.List;

/**
 * SMS-login reply listing the user accounts registered to one phone or ID number, so the user can
 * choose which one to log in with.
 */
public class UserBeans {
    private List<EntuserListBean> entuserList;

    public List<EntuserListBean> getEntuserList() {
        return entuserList;
    }

    /**
     * One account: its username.
     */
    public static class EntuserListBean {
        private String username;

        public String getUsername() {
            return username;
        }
    }
}
