/*
 * Data holder for the response that finishes a batch signature. Besides what MsspResponseBase
 * carries, it holds a list of per-group entries. Each entry pairs a sign data group id with a
 * nested detail of business id, sign data job id and signature string. The classes only store and
 * return what is set on them, with no checks, so every field stays null until a setter assigns it.
 */
package cn.org.bjca.signet.component.core.bean.protocols;

import java.util.List;

public class BatchSignDataFinishResponse extends MsspResponseBase {
    /**
     * One entry per signed group; this stays null if never set, so check it before iterating.
     */
    private List<UserSignDataFinishResListBean> userSignDataFinishResList;

    public List<UserSignDataFinishResListBean> getUserSignDataFinishResList() {
        return userSignDataFinishResList;
    }

    public void setUserSignDataFinishResList(List<UserSignDataFinishResListBean> userSignDataFinishResList) {
        this.userSignDataFinishResList = userSignDataFinishResList;
    }

    public static class UserSignDataFinishResListBean {
        private ServerSignDataDetail serverSignDataDetail;

        private String signDataGroupId;

        public ServerSignDataDetail getServerSignDataDetail() {
            return serverSignDataDetail;
        }

        public String getSignDataGroupId() {
            return signDataGroupId;
        }

        public void setServerSignDataDetail(ServerSignDataDetail serverSignDataDetail) {
            this.serverSignDataDetail = serverSignDataDetail;
        }

        public void setSignDataGroupId(String signDataGroupId) {
            this.signDataGroupId = signDataGroupId;
        }

        /**
         * Nested inside each list entry. Reading a signature goes list entry, then
         * getServerSignDataDetail(), then getSignature(), and any of these can return null.
         */
        public static class ServerSignDataDetail {
            private String businessId;
            private String signDataJobID;
            private String signature;

            public String getBusinessId() {
                return businessId;
            }

            public String getSignDataJobID() {
                return signDataJobID;
            }

            public String getSignature() {
                return signature;
            }

            public void setBusinessId(String businessId) {
                this.businessId = businessId;
            }

            public void setSignDataJobID(String signDataJobID) {
                this.signDataJobID = signDataJobID;
            }

            public void setSignature(String signature) {
                this.signature = signature;
            }
        }
    }
}
