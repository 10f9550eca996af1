/*
 * Result type for batch signing that adds no fields to SignetBaseResult.
 */
package cn.org.bjca.signet.component.core.bean.results;

public class BatchSignResult extends SignetBaseResult {
}
