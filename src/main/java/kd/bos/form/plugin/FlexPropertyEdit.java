/*
 * Backs the edit form for a flex property. Loading unpacks stored settings, namely the display
 * style in disprops and the manual data type JSON in manuallydatatype, into editable fields. Save
 * and submit validate those fields and pack them back. Value type "1" takes a basedata value
 * source, "2" is pinned to assistant data, and "3" uses a manually typed value. The
 * display-property combo shows or drops items 4 to 7 depending on the value type and source. The
 * filter description opens a modal condition form whose callback fills the three filter fields,
 * and a successful save, submit or audit clears the cached flex entity and form metadata.
 */
package kd.bos.form.plugin;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.flex.FlexEntityMetaUtils;
import kd.bos.entity.flex.FlexProperty;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.MasterBasedataProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.flex.FlexFormMetaUtils;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class FlexPropertyEdit extends AbstractBasePlugIn{

    public static final String Key_ValueType = "valuetype";
	public static final String Key_AsstantType = "asstanttype";
	public static final String Key_ValueSource = "valuesource";
	private static final String BOS_FORM_BUSINESS = "bos-form-business";
	private static final String DISPROPS = "disprops";
	private static final String MANUALLYVALTYPE = "manuallyvaltype";
	private static final String PRECISION = "precision";
    private static final String SCALE = "scale";
	private static final String FILTERCONDITION = "filtercondition";
    private static final String FILTERDESC = "filterdesc";
    private static final String FILTERCONDITION_TAG = "filtercondition_tag";
    private static final String ORGFUNC = "orgfunc";

	private static final String DISPLAY = "display";
    private static final String KEY_DISPLAY_PROPERTY = "displayproperty";

	private static final String BOS_FORMMETA = "bos_formmeta";
	private static final String INHERIT_PATH = "inheritpath";
	/**
	 * Form id that isBaseTreeTpl looks for among the comma-separated entries of a form's inherit
	 * path.
	 */
	private static final String BASE_TREE_TPL = "b0d31cea000001ac";
    @Override
    public void initialize() {
    	 	super.initialize();
    }
    
    
	@Override
	public void afterLoadData(EventObject e) {
		// disprops holds a serialized DisplayStyle, and only its display-property part is copied
		// into the combo field.
		Object disprops = this.getModel().getValue(DISPROPS);
		if(StringUtils.isNotBlank(disprops)) {
			FlexProperty property = new FlexProperty();
			FlexProperty.DisplayStyle style = property.new DisplayStyle((String) disprops);
			this.getModel().setValue(KEY_DISPLAY_PROPERTY, style.getDisplayProperty().getValue());
		}
		Object v = this.getModel().getValue("manuallydatatype");
		if(v != null && StringUtils.isNotBlank(v)) {
			@SuppressWarnings("unchecked")
			Map<String, Object> manuallydatatype = (Map<String, Object>)SerializationUtils.fromJsonString((String)v, HashMap.class);
			String type = (String) manuallydatatype.get("type");
			if("varchar".equals(type)) {
				this.getModel().setValue(MANUALLYVALTYPE, 1);
				Object val = manuallydatatype.get("length");
				if(val != null)
					this.getModel().setValue("datamaxlen", val);
			}
			else if("decimal".equals(type)) {
				this.getModel().setValue(MANUALLYVALTYPE, 2);
				Object precision = manuallydatatype.get("precision");
				if(precision != null)
					this.getModel().setValue(PRECISION, precision);
				Object scale = manuallydatatype.get("scale");
				if(scale != null)
					this.getModel().setValue(SCALE, scale);
				Object maxvalue = manuallydatatype.get("max");
				if(maxvalue != null)
					this.getModel().setValue("maxvalue", maxvalue);
				Object minvalue = manuallydatatype.get("min");
				if(minvalue != null)
					this.getModel().setValue("minvalue", minvalue);
			}
		}
		// The setValue calls above mark the model as changed, so the flag is reset to make a
		// freshly loaded record count as unmodified.
		this.getModel().setDataChanged(false);

		String valueType = (String)this.getModel().getValue(Key_ValueType);
		Object valueSource = this.getModel().getValue(Key_ValueSource);
		// Both branches can apply; addDisplayPropertyCombo only makes items visible, so an org
		// source under type "1" ends up showing items 4 to 7.
		if("2".equals(valueType) || isBaseTreeTpl(valueSource)) {
		    addDisplayPropertyCombo(Arrays.asList(new String[]{"4", "5", "6"}));
		}

		if("1".equals(valueType) && isOrgType(valueSource)) {
		    addDisplayPropertyCombo(Arrays.asList(new String[]{"4", "5", "6", "7"}));
        }
	}


    @Override
    public void afterBindData(EventObject e) {
        // filtercondition stores the readable filter text, and copying it into filterdesc shows
        // that text in the clickable field.
        String filterdesc = (String) this.getModel().getValue(FILTERCONDITION);
        this.getModel().setValue(FILTERDESC, filterdesc);
    }


    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(new String[] {FILTERDESC});
    }


    public void click(EventObject evt) {
        Control ctl = (Control) evt.getSource();
        switch (ctl.getKey()) {
            case FILTERDESC:
                // Without a value source the click does nothing; otherwise the stored filter JSON
                // and the source's number are passed so the condition form works against that
                // basedata.
                DynamicObject baseObjectType = (DynamicObject)this.getModel().getValue(Key_ValueSource);
                if (baseObjectType != null) {
                    FormShowParameter showParameter = new FormShowParameter();
                    showParameter.setFormId("bos_flex_propcondition");
                    showParameter.setCustomParam("filterjson", this.getModel().getValue("filtercondition_tag"));
                    showParameter.setCustomParam("baseformid", baseObjectType.getString("number"));
                    // The action id "filterdesc" is what closedCallBack matches to recognise this
                    // form's return.
                    showParameter.setCloseCallBack(new CloseCallBack(this, "filterdesc"));
                    showParameter.getOpenStyle().setShowType(ShowType.Modal);
                    this.getView().showForm(showParameter);
                }
                break;
        }
    }


    public void closedCallBack(ClosedCallBackEvent evt) {
        super.closedCallBack(evt);
        if (("filterdesc").equals(evt.getActionId())) {
            @SuppressWarnings("unchecked")
            Map<String, String> data = (Map<String, String>)evt.getReturnData();
            // Return data carries "display" (readable text) and "value" (filter JSON); the text
            // goes to both description and condition, the JSON to the tag, and a missing display
            // leaves all three unchanged.
            if (data != null && data.get(DISPLAY) != null) {
                this.getModel().setValue(FILTERDESC, (String)data.get(DISPLAY));
                this.getModel().setValue(FILTERCONDITION, (String)data.get(DISPLAY));
                this.getModel().setValue(FILTERCONDITION_TAG, (String)data.get("value"));
            }
        }
    }


	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs arg) {
	    String valueType = (String)this.getModel().getValue(Key_ValueType);
		// For assistant data the value source is overwritten with the fixed assistant-data entity,
		// whatever was chosen.
		if("2".equals(valueType)) {
		    this.getModel().setValue(Key_ValueSource, "bos_assistantdata_detail");
		}
		// A basedata source needs both a number and a name property; if either is blank the
		// operation is cancelled with a message and the rest of this method, including
		// setDataType, is skipped.
		if("1".equals(valueType) && this.getModel().getValue(Key_ValueSource) != null) {
		    DynamicObject baseType = (DynamicObject)this.getModel().getValue(Key_ValueSource);
		    String entityTypeName = baseType.getString("number");
			MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityTypeName);
			BasedataEntityType basedataEntityType = (BasedataEntityType)mainEntityType;
			if(StringUtils.isBlank(basedataEntityType.getNumberProperty())) {
				this.getView().showErrorNotification(String.format(ResManager.loadKDString("%s未定义编码字段，不能作为值来源。", "FlexPropertyEdit_7", BOS_FORM_BUSINESS), entityTypeName));
				arg.setCancel(true);
				return;
			}
			if(StringUtils.isBlank(basedataEntityType.getNameProperty())) {
				this.getView().showErrorNotification(String.format(ResManager.loadKDString("%s未定义名称字段，不能作为值来源。", "FlexPropertyEdit_8", BOS_FORM_BUSINESS), entityTypeName));
				arg.setCancel(true);
				return;
			}
		}
		
		// The existing display style keeps its other settings; only the display property is
		// replaced by the combo value, defaulting to Name when the combo is empty.
		if("1".equals(valueType) || "2".equals(valueType)) {
			String disStr = (String)this.getModel().getValue(DISPROPS);
			FlexProperty property = new FlexProperty();
			FlexProperty.DisplayStyle style = property.new DisplayStyle(disStr);
			Object dispValObj = this.getModel().getValue(KEY_DISPLAY_PROPERTY);
			if(dispValObj != null) {
		        style.setDisplayProperty(FlexProperty.DisplayProperty.forValue((String) dispValObj));
			} else {
		        style.setDisplayProperty(FlexProperty.DisplayProperty.Name);
			}
			this.getModel().setValue(DISPROPS, style.toString());
		}
		
		AbstractOperate operate = (AbstractOperate)arg.getSource();
		// Only save and submit run the manual data type validation, and a failed validation
		// cancels the operation.
		if (StringUtils.equals("save", operate.getOperateKey()) || StringUtils.equals("submit", operate.getOperateKey())) {
			boolean bSet = setDataType();
			if(!bSet){
				arg.setCancel(true);
			}
				
		}

	}
    
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        if(e.getProperty().getName().equals(FILTERDESC)) {
            // Clearing the description also clears the stored condition and its JSON so no filter
            // survives without its text.
            String newValue = (String) e.getChangeSet()[0].getNewValue();
            if (StringUtils.isBlank(newValue)) {
                this.getModel().setValue(FILTERCONDITION, "");
                this.getModel().setValue(FILTERCONDITION_TAG, "");
            } 
        } else if (e.getProperty().getName().equals(Key_ValueSource)) {
			if(e.getChangeSet()[0].getNewValue() != null) {
				String number = ((DynamicObject)e.getChangeSet()[0].getNewValue()).getString("number");
				MainEntityType type = EntityMetadataCache.getDataEntityType(number);
				// when the master id refers to another basedata, use that basedata as the value source
				if(type instanceof BasedataEntityType) {
					String propName = ((BasedataEntityType)type).getMasteridPropName();
					if(type.getProperties().containsKey(propName)) {
						int masterIdType = ((BasedataEntityType)type).getMasteridType();
						// The substitution happens only when the master id type is 2 and the
						// master id property is a MasterBasedataProp whose complex type is itself
						// basedata.
						if(masterIdType == 2) {
							DynamicProperty prop = type.getProperty(propName);
							if(prop instanceof MasterBasedataProp) {
								IDataEntityType propType = ((MasterBasedataProp)prop).getComplexType();
								if(propType instanceof BasedataEntityType) {
									BasedataEntityType basedataEntityType = (BasedataEntityType)propType; 
									this.getModel().beginInit();
									this.getModel().setValue(Key_ValueSource, basedataEntityType.getName());
									this.getModel().endInit();
								}
							}
						}
					}
				}
			}
		    // Any change of value source resets filter and org function fields, which were built
		    // for the previous source.
		    this.getModel().setValue(FILTERDESC, "");
		    this.getModel().setValue(FILTERCONDITION, "");
		    this.getModel().setValue(FILTERCONDITION_TAG, "");
		    this.getModel().setValue(ORGFUNC, "");
		    // The combo decision uses the value from the change set, not the possibly substituted
		    // source set above.
		    Object newValue = e.getChangeSet()[0].getNewValue();
		    // Org sources show items 4 to 7 and tree-template sources 4 to 6; otherwise all four
		    // are removed, except under assistant-data type "2".
		    if(isOrgType(newValue)) {
    		    addDisplayPropertyCombo(Arrays.asList(new String[]{"4", "5", "6", "7"}));
		    } else if(isBaseTreeTpl(newValue)) {
		        addDisplayPropertyCombo(Arrays.asList(new String[]{"4", "5", "6"}));
			} else if (!"2".equals(this.getModel().getValue(Key_ValueType))){
    		    delDisplayPropertyCombo(Arrays.asList(new String[]{"4", "5", "6", "7"}));
		    }
            // The display property is reset to "2" in both branches, so a choice among items that
            // may just have been removed is not kept.
            this.getModel().setValue(KEY_DISPLAY_PROPERTY, "2");
        } else if(e.getProperty().getName().equals(Key_ValueType)) {
            String newValue = (String) e.getChangeSet()[0].getNewValue();
            // Type "2" shows items 4 to 6 and drops 7; any other or blank type drops all four.
            if(StringUtils.isNotBlank(newValue) && "2".equals(newValue)) {
                addDisplayPropertyCombo(Arrays.asList(new String[]{"4", "5", "6"}));
                delDisplayPropertyCombo(Collections.singletonList("7"));
            } else {
                delDisplayPropertyCombo(Arrays.asList(new String[] {"4", "5", "6", "7"}));
            }
            this.getModel().setValue(KEY_DISPLAY_PROPERTY, "2");
        }
    }
    
    // whether the form's inherit path contains the base tree template
    private boolean isBaseTreeTpl(Object value) {
		// The value's primary key is looked up as a number in bos_formmeta; a non-DynamicObject,
		// an empty key or no metadata row gives false, and only an exact match of one
		// comma-separated inheritpath entry gives true.
		if(value instanceof DynamicObject) {
			DynamicObject dynamicObject = (DynamicObject)value;
			Object pkValue = dynamicObject.getPkValue();
			if(ObjectUtils.isEmpty(pkValue)) {
				return false;
			}
			DynamicObject formMeta = BusinessDataServiceHelper.loadSingleFromCache(
					BOS_FORMMETA, 
					"inheritpath", 
					new QFilter[] {new QFilter("number", "=", pkValue)});
			if(formMeta == null) {
				return false;
			}
			String inheritPath = formMeta.getString(INHERIT_PATH);
			String[] split = inheritPath.split(",");
			for (String path : split) {
				if(StringUtils.equals(BASE_TREE_TPL, path)) {
					return true;
				}
			}
		}
		return false;
	}

    private boolean isOrgType(Object value) {
        if(!(value instanceof DynamicObject)) {
            return false;
        }
        DynamicObject obj = (DynamicObject)value;
        Object pkValue = obj.getPkValue();
        if(ObjectUtils.isEmpty(pkValue)) {
            return false;
        }
        // Only these two org entity ids count as org sources.
        return "bos_org".equals(pkValue) || "bos_adminorg".equals(pkValue);
    }

    /**
     * The combo list is rebuilt from the property's items; listed values are set visible, others
     * keep their current visibility, and the result is pushed to the control.
     */
    private void addDisplayPropertyCombo(List<String> comboValues) {
        ComboEdit comboEdit = (ComboEdit) getControl(KEY_DISPLAY_PROPERTY);
        // A form without the display-property control makes this a no-op, and the same holds in
        // delDisplayPropertyCombo.
        if(comboEdit == null) {
            return;
        }
        ComboProp property = (ComboProp)comboEdit.getProperty();
        List<ValueMapItem> itemList = property.getComboItems();
        List<ComboItem> comboItems = new ArrayList<>(itemList.size());
        for(ValueMapItem comboItem : itemList) {
            if(comboValues.contains(comboItem.getValue())) {
                comboItem.setItemVisible(true);
            }
            ComboItem item = new ComboItem(comboItem.getImageKey(), comboItem.getName(), comboItem.getValue(), comboItem.isItemVisible());
            comboItems.add(item);
        }
        comboEdit.setComboItems(comboItems);
    }

    /**
     * Listed values are left out of the list sent to the control, while the property's own items
     * are not altered, so a later addDisplayPropertyCombo can bring them back.
     */
    private void delDisplayPropertyCombo(List<String> comboValues) {
        ComboEdit comboEdit = (ComboEdit) getControl(KEY_DISPLAY_PROPERTY);
        if(comboEdit == null) {
            return;
        }
        ComboProp property = (ComboProp)comboEdit.getProperty();
        List<ValueMapItem> itemList = property.getComboItems();
        List<ComboItem> comboItems = new ArrayList<>(itemList.size());
        for(ValueMapItem comboItem : itemList) {
            if(comboValues.contains(comboItem.getValue())) {
                continue;
            }
            ComboItem item = new ComboItem(comboItem.getImageKey(), comboItem.getName(), comboItem.getValue(), comboItem.isItemVisible());
            comboItems.add(item);
        }
        comboEdit.setComboItems(comboItems);
    }
    
	/**
	 * Returns false after showing an error, which the caller turns into a cancelled operation;
	 * value types other than "3" pass unchanged.
	 */
	private boolean setDataType(){
		String valueType = (String)this.getModel().getValue(Key_ValueType);
		if("3".equals(valueType)) {
			Map<String, Object> dataTypeVal = new HashMap<>();
			Object manuallyvaltype = this.getModel().getValue(MANUALLYVALTYPE);
			if(manuallyvaltype == null) {
				this.getView().showErrorNotification(ResManager.loadKDString("请选择手工值类型。", "FlexPropertyEdit_0", BOS_FORM_BUSINESS));
				return false;
			}
			// With a manual value type other than "1" or "2", the map stays empty and only that
			// empty map is serialized.
			if("1".equals(manuallyvaltype)) {
				dataTypeVal.put("type", "varchar");
				Object val = this.getModel().getValue("datamaxlen");
				if(val != null)
					dataTypeVal.put("length", val);
			}
			else if("2".equals(manuallyvaltype)) {
				dataTypeVal.put("type", "decimal");
				Integer precision = (Integer) this.getModel().getValue(PRECISION);
				// Precision must be positive and scale non-negative and below precision; for
				// example precision 10 with scale 10 is rejected, while scale 9 passes.
				if(precision == 0){
					this.getView().showErrorNotification(ResManager.loadKDString("请录入整体精度。", "FlexPropertyEdit_1", BOS_FORM_BUSINESS));
					return false;
				}
				if(precision < 0){
					this.getView().showErrorNotification(ResManager.loadKDString("精度不能小于0。", "FlexPropertyEdit_2", BOS_FORM_BUSINESS));
					return false;
				}
				Integer scale = (Integer) this.getModel().getValue(SCALE);
				if(scale < 0){
					this.getView().showErrorNotification(ResManager.loadKDString("精度不能小于0。", "FlexPropertyEdit_2", BOS_FORM_BUSINESS));
					return false;
				}
				if(scale >= precision){
					this.getView().showErrorNotification(ResManager.loadKDString("小数精度应小于整体精度。", "FlexPropertyEdit_3", BOS_FORM_BUSINESS));
					return false;
				}
				dataTypeVal.put("precision", precision);
				dataTypeVal.put("scale", scale);
				Object maxvalue = this.getModel().getValue("maxvalue");
				if(maxvalue != null)
					dataTypeVal.put("max", maxvalue);
				Object minvalue = this.getModel().getValue("minvalue");
				// min is put into the map before the comparison, but a failing check returns
				// before anything is written; equal bounds such as min 5 and max 5 pass.
				if(minvalue != null) {
					dataTypeVal.put("min", minvalue);
					if(maxvalue != null) {
						if (((BigDecimal)minvalue).compareTo((BigDecimal)maxvalue) > 0) {
							this.getView().showErrorNotification(ResManager.loadKDString("最小值应小于等于最大值。", "FlexPropertyEdit_4", BOS_FORM_BUSINESS));
							return false;
						}
					}
				}
			}
		    // The packed JSON replaces manuallydatatype, which afterLoadData reads back on the
		    // next load.
		    this.getModel().setValue("manuallydatatype", SerializationUtils.toJsonString(dataTypeVal));
		}
		return true;
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs eventArgs) {
		// Caches are cleared only when one of these operations succeeds, so flex metadata is
		// rebuilt from the saved property.
		if (eventArgs.getOperateKey().equals("save") || eventArgs.getOperateKey().equals("submit") || eventArgs.getOperateKey().equals("audit")) {
			if (eventArgs.getOperationResult().isSuccess()) {
				
				FlexEntityMetaUtils.clearFlexEntityMeta();
				FlexFormMetaUtils.clearFlexFormMeta();
			}
		}
	}
}
