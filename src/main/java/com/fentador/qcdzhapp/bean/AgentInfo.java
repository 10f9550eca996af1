package com.fentador.qcdzhapp.bean;

/**
 * Proxy-agent reply: the entrusted agent of a business ("agent"), or null when there is none.
 */
public class AgentInfo {
    private AgentBean agent;

    public AgentBean getAgent() {
        return agent;
    }

    /**
     * The entrusted agent. Callers only pass it on, so none of its fields are mapped yet.
     */
    public static class AgentBean {
    }
}
