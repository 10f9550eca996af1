/* Stand-in for the BJCA CTID identify SDK's cn.org.bjca.identifycore.config.ModelConfig, which no registry serves: only the members this app calls. */
package cn.org.bjca.identifycore.config;

import cn.org.bjca.identifycore.enums.CtidModelEnum;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * Groups of CTID models.
 */
public class ModelConfig {

    /**
     * Models that also take a face image (liveness), so their privacy texts name biometric data.
     */
    public static final Set<CtidModelEnum> bioModels =
            Collections.unmodifiableSet(EnumSet.of(CtidModelEnum.MODEL_0X12, CtidModelEnum.MODEL_0X42));

    /**
     * Models that collect no validity period (info side only).
     */
    public static final Set<CtidModelEnum> noValidityModels =
            Collections.unmodifiableSet(EnumSet.of(CtidModelEnum.MODEL_0X40, CtidModelEnum.MODEL_0X42));
}
