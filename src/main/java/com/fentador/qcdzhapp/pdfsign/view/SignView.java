package com.fentador.qcdzhapp.pdfsign.view;

import com.fentador.qcdzhapp.bean.SignPerson;

/**
 * What SignPresent reports back to a signing screen. Each screen handles only the replies of the
 * calls it makes, so every method does nothing unless the screen overrides it.
 */
public interface SignView {

    /**
     * The signer list of a business (SignPresent.getSignList(busiId)).
     */
    default void refreshList(SignPerson signPerson) {
    }

    /**
     * The signer list of a business in another area (SignPresent.getSignList(areaCode, busiId)).
     */
    default void getSignList(SignPerson signPerson) {
    }

    /**
     * The signing ways the user may choose from: "1" XinAn certificate, "2" hand, "3" BJCA.
     */
    default void getQmfs(String ways) {
    }

    /**
     * The signer list could not be fetched.
     */
    default void getSignFail() {
    }

    default void showMsg(String msg) {
    }

    /**
     * The business was submitted (SignPresent.submit).
     */
    default void submitSuccess() {
    }

    default void submitError(String error) {
    }
}
