package com.fentador.qcdzhapp.bean;

import java.util.List;

/**
 * Verification materials a business needs ("hyry" reply): a success flag, a message and the
 * material list, of which callers read the stuff type.
 */
public class SensitiveBusinessBean {
    private boolean success;
    private String msg;
    private List<VerificationMaterialsContExtendsBean> verificationMaterialsContExtends;

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    public List<VerificationMaterialsContExtendsBean> getVerificationMaterialsContExtends() {
        return verificationMaterialsContExtends;
    }

    /**
     * One required material: its stuff type code.
     */
    public static class VerificationMaterialsContExtendsBean {
        private String stuffType;

        public String getStuffType() {
            return stuffType;
        }
    }
}
