package com.fentador.qcdzhapp.bean;

import java.util.List;

/**
 * Signers of a business ("allsign" list) with a success flag.
 */
public class SignPerson {
    private boolean success;
    private List<AllsignBean> allsign;

    public boolean isSuccess() {
        return success;
    }

    public List<AllsignBean> getAllsign() {
        return allsign;
    }

    /**
     * One signer: name, ID number (cerno), phone (mobtel), whether signed ("1" = signed), the
     * signer kind (signInfoType "1" = an enterprise, signed by its representative; "0" = a
     * person), the business id, the record id and, for an enterprise, its representative.
     */
    public static class AllsignBean {
        private String id;
        private String busId;
        private String name;
        private String cerno;
        private String mobtel;
        private String signed;
        private String signInfoType;
        private ReplaceBean entRepresentative;

        public String getId() {
            return id;
        }

        public String getBusId() {
            return busId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCerno() {
            return cerno;
        }

        public void setCerno(String cerno) {
            this.cerno = cerno;
        }

        public String getMobtel() {
            return mobtel;
        }

        public String getSigned() {
            return signed;
        }

        public void setSigned(String signed) {
            this.signed = signed;
        }

        public String getSignInfoType() {
            return signInfoType;
        }

        public ReplaceBean getEntRepresentative() {
            return entRepresentative;
        }

        /**
         * For logs: leaves out the ID number and the phone.
         */
        @Override
        public String toString() {
            return "AllsignBean{" +
                    "id='" + id + '\'' +
                    ", busId='" + busId + '\'' +
                    ", name='" + name + '\'' +
                    ", signed='" + signed + '\'' +
                    ", signInfoType='" + signInfoType + '\'' +
                    '}';
        }

        /**
         * The enterprise's legal representative, who signs in its place: name and ID number.
         */
        public static class ReplaceBean {
            private String entRepName;
            private String entRepCerNo;

            public String getEntRepName() {
                return entRepName;
            }

            public String getEntRepCerNo() {
                return entRepCerNo;
            }
        }
    }
}
