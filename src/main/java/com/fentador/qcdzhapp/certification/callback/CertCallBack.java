package com.fentador.qcdzhapp.certification.callback;

import com.fentador.qcdzhapp.bean.CertResultBean;

/**
 * Outcome of saving a real-name certification: the saved result, or an error message.
 */
public interface CertCallBack {
    void success(CertResultBean bean);

    void fail(String msg);
}
