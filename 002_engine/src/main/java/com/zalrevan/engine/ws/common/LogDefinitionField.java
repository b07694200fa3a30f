/*
 * A mutable bean for one field of a log definition. There is no declared constructor, so a new
 * instance has null strings and both flags false until the setters fill them.
 */
package com.zalrevan.engine.ws.common;

/**
 * One field of a log definition: its data type, whether it is indexed and stored, and an
 * optional format string and alias.
 */
public class LogDefinitionField {
    private String name;
    private String datatype;
    /**
     * Primitive booleans, so index and store default to false; a field is neither indexed nor
     * stored unless set explicitly.
     */
    private boolean index;
    private boolean store;
    private String description;
    private String formatstring;
    private String alias;
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getDatatype() {
        return datatype;
    }
    public void setDatatype(String datatype) {
        this.datatype = datatype;
    }
    /**
     * The getter uses the get prefix for a boolean; renaming it to isIndex would change the bean
     * property that serializers look up.
     */
    public boolean getIndex() {
        return index;
    }
    public void setIndex(boolean index) {
        this.index = index;
    }
    public boolean getStore() {
        return store;
    }
    public void setStore(boolean store) {
        this.store = store;
    }
    public String getDescription() {
        return description;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    public String getFormatstring() {
        return formatstring;
    }
    public void setFormatstring(String formatstring) {
        this.formatstring = formatstring;
    }
    public String getAlias() {
        return alias;
    }
    public void setAlias(String alias) {
        this.alias = alias;
    }
}
