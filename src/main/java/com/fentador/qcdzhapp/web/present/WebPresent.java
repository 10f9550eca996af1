package com.fentador.qcdzhapp.web.present;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The native work behind WebViewActivity's page calls: file uploads and dictionary look-ups.
 */
public interface WebPresent {

    /**
     * Uploads the chosen files to the page's "uploadUrl", sending the page's parameters with them.
     * The outcome goes back to the page through the activity's upLoadStatus.
     *
     * @param h5Params the parameters of the page's uploadFile call
     * @param paths    local paths of the chosen files
     */
    void upLoadFile(HashMap<String, String> h5Params, ArrayList<String> paths);

    /**
     * Reads the rows of the dictionary table "table" that match the page's filter parameters.
     *
     * @return the rows as JSON text, ready to go into the page's dataFromApp('...')
     * @throws Exception when the dictionary database or the table is missing
     */
    String queryDatabase(HashMap<String, String> params) throws Exception;

    /**
     * Drops the activity, so late upload replies are ignored.
     */
    void destroy();
}
