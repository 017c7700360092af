/*
 * Holds one selectable option with five independent string fields: code, label, value, name and
 * description. No field is derived from another, so setting value does not change code or label.
 * Each accessor reads or writes exactly its own field, and all of them start null.
 */
package velravo.vhs.healthrun.entity;

public class OptionItem {
    private String code;
    private String label;
    private String value;     // 值
    private String name;      // 名称
    private String description; // 描述

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
