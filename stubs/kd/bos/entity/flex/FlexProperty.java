// Stand-in for the platform's FlexProperty: a flex dimension (a saved bos_flexproperty record): its field, value type and source, display style and data type.
package kd.bos.entity.flex;

import java.math.BigDecimal;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;

public class FlexProperty {
    private String flexField;
    private String valueType;
    private LocaleString name;
    private String valueSource;
    private String disprops;
    private String orgFuncNumber;
    private String assistantType;
    private String dataType;

    public FlexProperty() {
    }

    /** A dimension read from its flex property record. */
    public FlexProperty(DynamicObject record) {
        flexField = record.getString("flexfield");
        valueType = record.getString("valuetype");
        name = LocaleString.fromMap(record.getLocaleString("name"));
        valueSource = record.getString("valuesource_id");
        disprops = record.getString("disprops");
        orgFuncNumber = record.getString("orgfunc");
        assistantType = record.getString("asstanttype_id");
        dataType = record.getString("manuallydatatype");
    }

    public String getFlexField() {
        return flexField;
    }

    public String getValueType() {
        return valueType;
    }

    public LocaleString getName() {
        return name;
    }

    public String getValueSource() {
        return valueSource;
    }

    public DisplayStyle getDisplayStyle() {
        return new DisplayStyle(disprops);
    }

    /** The org function as a number (0 when none). */
    public int getOrgFunc() {
        return orgFuncNumber == null || orgFuncNumber.trim().isEmpty() ? 0 : Integer.parseInt(orgFuncNumber.trim());
    }

    public String getOrgFuncNumber() {
        return orgFuncNumber;
    }

    public String getAssistantType() {
        return assistantType;
    }

    /** The manual data type: a FlexVarchar or FlexDecimal from the saved JSON, else null. */
    public Object getDataTypeObject() {
        JSONObject json = dataType == null || dataType.trim().isEmpty() ? null : JSON.parseObject(dataType);
        if (json == null) {
            return null;
        }
        return "varchar".equals(json.getString("type")) ? new FlexVarchar(json) : "decimal".equals(json.getString("type")) ? new FlexDecimal(json) : null;
    }

    /** The property shown for a reference (kept in disprops as JSON {"displayProperty": value}). */
    public class DisplayStyle {
        private DisplayProperty displayProperty = DisplayProperty.Name;

        public DisplayStyle(String text) {
            Map<?, ?> json = text == null || text.trim().isEmpty() ? null : JSON.parseObject(text);
            if (json != null && json.get("displayProperty") != null) {
                displayProperty = DisplayProperty.forValue(json.get("displayProperty").toString());
            }
        }

        public DisplayProperty getDisplayProperty() {
            return displayProperty;
        }

        public void setDisplayProperty(DisplayProperty displayProperty) {
            this.displayProperty = displayProperty;
        }

        @Override
        public String toString() {
            JSONObject json = new JSONObject();
            json.put("displayProperty", displayProperty.getValue());
            return json.toJSONString();
        }
    }

    public enum DisplayProperty {
        Number("1"), Name("2"), NumberAndName("3"), LongNumber("4"), FullName("5"), LongNumberAndFullName("6"), OrgName("7");

        private final String value;

        DisplayProperty(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        public static DisplayProperty forValue(String value) {
            for (DisplayProperty p : values()) {
                if (p.value.equals(value)) {
                    return p;
                }
            }
            return Name;
        }
    }

    public static class FlexVarchar {
        private final int length;

        FlexVarchar(JSONObject json) {
            length = json.getIntValue("length");
        }

        public int getLength() {
            return length;
        }
    }

    public static class FlexDecimal {
        private final int precision;
        private final int scale;
        private final BigDecimal max;
        private final BigDecimal min;

        FlexDecimal(JSONObject json) {
            precision = json.getIntValue("precision");
            scale = json.getIntValue("scale");
            max = json.getBigDecimal("max");
            min = json.getBigDecimal("min");
        }

        public int getPrecision() {
            return precision;
        }

        public int getScale() {
            return scale;
        }

        public BigDecimal getMax() {
            return max;
        }

        public BigDecimal getMin() {
            return min;
        }
    }
}
