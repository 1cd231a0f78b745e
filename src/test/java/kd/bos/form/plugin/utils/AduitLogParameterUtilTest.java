/*
 * Checks that AduitLogParameterUtil reads its two limits, the monitoring field max length and the
 * audit field max amount, from the platform app's parameters for org 1. When nothing is saved they
 * fall back to 255 and 20. The amount falls back on its own when only fieldmaxlength is saved, so
 * each key is read separately.
 */
package kd.bos.form.plugin.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.HostTest;
import kd.bos.entity.param.AppParam;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

class AduitLogParameterUtilTest extends HostTest {
    /** Saves the platform app's parameters of the root org (the stand-in's one org, id 1). */
    private static void saveParams(Object... values) {
        AppParam p = new AppParam();
        p.setViewType("15");
        p.setAppId("18XSXYEL8//U");
        p.setActBookId(0L);
        p.setOrgId(1L);
        Map<String, Object> map = new HashMap<>();
        // Values come as key, value pairs, so an odd count reads past the end and throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < values.length; i += 2) {
            map.put((String) values[i], values[i + 1]);
        }
        SystemParamServiceHelper.saveAppParameter(p, map);
    }

    @Test
    void readsBothLimitsFromTheRootOrgParameters() {
        saveParams("fieldmaxlength", 500, "maxamount", 35);
        assertEquals(500, AduitLogParameterUtil.getMonitoringFieldMaxLength());
        assertEquals(35, AduitLogParameterUtil.getAuditFieldMaxAmount());
    }

    @Test
    void defaultsApplyWhenNothingIsSavedOrTheAmountIsMissing() {
        // Nothing has been saved yet in this test, so both defaults apply.
        assertEquals(255, AduitLogParameterUtil.getMonitoringFieldMaxLength());
        assertEquals(20, AduitLogParameterUtil.getAuditFieldMaxAmount());
        saveParams("fieldmaxlength", 100);
        assertEquals(20, AduitLogParameterUtil.getAuditFieldMaxAmount());
    }
}
