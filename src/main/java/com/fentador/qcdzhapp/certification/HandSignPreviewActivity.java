package com.fentador.qcdzhapp.certification;

/**
 * 手写签名（先预览）: HandSignActivity that first shows the downloaded PDF (extra pdfName) and
 * opens the pad when "签名" is tapped. Same extras and results.
 */
public class HandSignPreviewActivity extends HandSignActivity {

    @Override
    protected boolean previewFirst() {
        return true;
    }
}
