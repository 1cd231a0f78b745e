package kd.bos.form.plugin.lightlayout;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.MetadataWriter;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.businessfield.AbstractBasedataField;
import kd.bos.metadata.entity.commonfield.DateTimeField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.entity.fielddefvalue.DefValueDesign;
import kd.bos.metadata.form.BillFormAp;
import kd.bos.metadata.form.ContainerAp;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.FieldAp;

import org.apache.commons.beanutils.ConvertUtils;

public class LightLayoutSaveServicePlugin extends AbstractOperationServicePlugIn {
	private static final Log logger = LogFactory.getLog(LightLayoutSaveServicePlugin.class);
	private IFormMetaUtil iFormMetaUtil = new FormMetaUtil();

	protected MetadataWriter getMetadataWriter(final String modelType) {
		return new MetadataWriter(modelType);
	}

	@Override
	public void endOperationTransaction(final EndOperationTransactionArgs e) {
		// Each row names a form by number; its metadata is loaded, patched from the bill and list
		// entry rows, and all forms are saved together afterwards. A missing form aborts the whole
		// operation before anything is saved.
		DynamicObject[] rows = e.getDataEntities();
		FormMetadata[] formMetadatas = new FormMetadata[rows.length];
		String[] newId = new String[rows.length];
		int i = 0;
		for (DynamicObject row : rows) {
			String number = row.getString("number");
			FormMetadata formMetadata = iFormMetaUtil.getFormMetadata(number);
			if (formMetadata == null) {
				throw new KDBizException(ResManager.loadKDString("无法获取表单数据，请检查表单元数据是否正常。", "LightLayoutSaveServicePlugin_0", "bos-form-business", new Object[0]));
			}

			BillFormAp rootAp = (BillFormAp) formMetadata.getRootAp();
			// Indexes are built before the entry rows are applied, because the item lookups by
			// control id below read these metadata objects.
			if (rootAp.getMobMeta() != null) {
				rootAp.getMobMeta().bindEntityMetadata(formMetadata.getEntityMetadata());
				rootAp.getMobMeta().createIndex();
			}

			if (rootAp.getListMeta() != null) {
				rootAp.getListMeta().createIndex();
			}

			if (rootAp.getMobListMeta() != null) {
				rootAp.getMobListMeta().createIndex();
			}

			// bills
			setBillMetatadata(row.getDynamicObjectCollection("billentry_s"), formMetadata, rootAp);
			// lists
			setListMetadata(row.getDynamicObjectCollection("listentry_s"), rootAp);

			formMetadatas[i] = formMetadata;
			newId[i] = String.valueOf(row.getPkValue());
			i++;
		}

		this.saveMetadata(newId, formMetadatas);
	}

	private void setBillMetatadata(final DynamicObjectCollection billentryRows, final FormMetadata formMetadata, BillFormAp rootAp) {
		// A layout has an id different from its entity id; for a layout only name, lock and
		// visibility are applied, never field-level settings.
		boolean isLayout = !formMetadata.getId().equals(formMetadata.getEntityId());
		for (DynamicObject entryRow : billentryRows) {
			String controlId = entryRow.getString("controlid_s");
			ControlAp<?> item = formMetadata.getItem(controlId);
			// A control id is looked up in the PC form first and in the mobile form only when the
			// PC form has no such control.
			if ((item == null) && (rootAp.getMobMeta() != null)) { // 先从pc找,后从移动找
				item = rootAp.getMobMeta().getItem(controlId);
			}
			if (item == null) {
				logger.info("can't find control id:{},key:{}", controlId, entryRow.getString("fieldkey_s"));
				continue;
			}
			item.setName(LocaleString.fromMap(entryRow.getLocaleString("fielddspname_s")));
			item.setLock(LightLayoutUtil.getMapValue(entryRow, LightLayoutUtil.LOCK2STATUS));
			item.setVisible(LightLayoutUtil.getMapValue(entryRow, LightLayoutUtil.VISIBLE2STATUS));

			if (!isLayout && item instanceof FieldAp) {
				Field<?> field = ((FieldAp) item).getField();
				field.setMustInput(entryRow.getBoolean("fieldmustinput_s"));

				String defValue = entryRow.getString("fielddefvalue_s");
				if (StringUtils.isNotBlank(defValue)) {
					setDefValue(entryRow, field, defValue);
				}

				field.setName(LocaleString.fromMap(entryRow.getLocaleString("fielddspname_s")));
			}
		}
		swapIndex(formMetadata,billentryRows,"controlid_s");
		// mobile
		if (rootAp.getMobMeta() != null) {
			swapIndex(rootAp.getMobMeta(), billentryRows, "controlid_s");
		}

	}

	/**
	 * Reorders each touched container's children to follow the row order while reusing the index
	 * values they already held. Rows give rank 1..n, so with rows [B, A] and children A(index 3),
	 * B(index 7), the children become B=3, A=7.
	 */
	private void swapIndex(FormMetadata formMetadata, DynamicObjectCollection rows, String idField) {
		Set<String> done = new HashSet<>(16);
		Map<String, Integer> map = new HashMap<>();
		int index = 1;
		for (DynamicObject entryRow : rows) {
			String controlId = entryRow.getString(idField);
			map.put(controlId, index++);
		}
		for (DynamicObject entryRow : rows) {
			String controlId = entryRow.getString(idField);
			// A container is handled once; all its surviving children are marked done when the
			// first of them is seen.
			if (done.contains(controlId)) {
				continue;
			}
			ControlAp<?> item = formMetadata.getItem(controlId);
			if (item == null || !StringUtils.isNotBlank(item.getParentId())) {
				continue;
			}
			ControlAp<?> parent = formMetadata.getItem(item.getParentId());
			if (parent instanceof ContainerAp) {
				List<ControlAp<?>> childItems = new ArrayList<>(((ContainerAp<?>) parent).getItems());
				// Children that no row names are left out of this working list, so only controls
				// listed in the rows are reordered under a touched parent.
				childItems.removeIf(child -> !map.containsKey(child.getId()));
				int[] oldIndex = new int[childItems.size()];
				for (int i = 0; i < childItems.size(); i++) {
					oldIndex[i] = childItems.get(i).getIndex();
					done.add(childItems.get(i).getId());
				}
				// A child missing from the map would sort first with rank 0, but the removeIf
				// above leaves none, so every lookup here hits.
				childItems.sort(Comparator.comparingInt(child -> map.get(child.getId()) == null ? 0 : map.get(child.getId())));
				for (int i = 0; i < childItems.size(); i++) { // 在排序前记录所在的index位,最低可以不变,其他与改变的控件交换位置
					childItems.get(i).setIndex(oldIndex[i]);
				}
			}
		}
	}

	private void setListMetadata(final DynamicObjectCollection rows, BillFormAp rootAp) {
		for (DynamicObject entryRow : rows) {
			String controlId = entryRow.getString("listcontrolid_s");
			String layouttype = entryRow.getString("listlayouttype_s");
			ControlAp<?> item = null;
			if ("pc".equals(layouttype)) {
				if (rootAp.getListMeta() != null) {
					item = rootAp.getListMeta().getItem(controlId);
				}
			} else if (rootAp.getMobListMeta() != null) {
				item = rootAp.getMobListMeta().getItem(controlId);
			}

			if (item == null) {
				logger.info("can't find control id:{},key:{}", controlId, entryRow.getString("listkey_s"));
				continue;
			}
			item.setName(LocaleString.fromMap(entryRow.getLocaleString("listdspname_s")));
			String mapValue = LightLayoutUtil.getMapValue(entryRow, LightLayoutUtil.LISTVISIBLE2STATUS);
			// Ticking both "default" and "lookup" widens visibility to every form status as well
			// as both list modes.
			if ("default,lookup".equals(mapValue)) {
				mapValue = "default,lookup,init,new,edit,view,submit,audit";
			}
			item.setVisible(mapValue);

		}

		if (rootAp.getListMeta() != null) {
			swapIndex(rootAp.getListMeta(), rows, "listcontrolid_s");
		}


		// mobile
		if (rootAp.getMobListMeta() != null) {
			swapIndex(rootAp.getMobListMeta(), rows, "listcontrolid_s");
		}
	}


	/**
	 * Text fields take the raw string; basedata and date fields use the JSON design in
	 * fielddefvaluedesign_s when present; other types go through the first public one-argument
	 * setDefValue found by reflection, with the value converted to its parameter type.
	 */
	private void setDefValue(final DynamicObject entryRow, final Field<?> field, final String defValue) {
		if (field instanceof TextField) {
			((TextField) field).setDefValue(defValue);
		} else if (field instanceof AbstractBasedataField) {			
			String defValueDesign = entryRow.getString("fielddefvaluedesign_s");
			if (StringUtils.isNotBlank(defValueDesign)) {
				Map<String, String> map = (Map<String, String>) SerializationUtils.fromJsonString(defValueDesign, Map.class);
				DefValueDesign defVal = new DefValueDesign();
				defVal.setFuncType(map.get("FuncType"));
				defVal.setFuncParameter(map.get("FuncParameter"));
				((AbstractBasedataField<?, ?>) field).setDefValueDesign(defVal);
			}
		} else if (field instanceof DateTimeField) {
			String defValueDesign = entryRow.getString("fielddefvaluedesign_s");
			if (StringUtils.isNotBlank(defValueDesign)) {
				Map<String, String> map = (Map<String, String>) SerializationUtils.fromJsonString(defValueDesign, Map.class);
				DefValueDesign defVal = new DefValueDesign();
				defVal.setFuncType(map.get("FuncType"));
				defVal.setFuncParameter(map.get("FuncParameter"));
				((DateTimeField) field).setDefValueDesign(defVal);
			}else if (StringUtils.isNotBlank(defValue)) {
				((DateTimeField) field).setDefValue(defValue);
			}		
		} else {
			// other field types: call their single-argument setDefValue via reflection
			try {
				Method[] methods = field.getClass().getMethods();
				for (Method method : methods) {
					if (method.getName().equals("setDefValue") && method.getParameterCount() == 1) {
						method.invoke(field, ConvertUtils.convert(entryRow.get("fielddefvalue_s"), method.getParameterTypes()[0]));
						return;
					}
				}
				
			} catch (IllegalAccessException | InvocationTargetException | IllegalArgumentException ex) {
				// Reflection failures are swallowed so one bad default does not stop the save;
				// only argument mismatches are logged.
				if (ex instanceof IllegalArgumentException) {
					logger.info("参数错误:{}", ex);
				}

			}
		}		
	}


	/**
	 * All forms are written in one new transaction independent of the caller's; any exception
	 * marks it for rollback and is rethrown, and close errors are attached as suppressed to that
	 * exception.
	 */
	private void saveMetadata(final String[] newId, final FormMetadata[] formMetadatas) {
		TXHandle txHandle = TX.requiresNew();
		Throwable primaryError = null;
		try {
			try {
				int i = 0;
				for (FormMetadata formMetadata : formMetadatas) {
					// The master id falls back to the form's own id when blank, and is taken
					// before the id is replaced by the row's primary key.
					String masterId = StringUtils.isBlank(formMetadata.getMasterId()) ? formMetadata.getId() : formMetadata.getMasterId();

					setExtMeta(formMetadata, masterId);
					formMetadata.setKey(newId[i]);
					MetadataWriter metadataWriter = getMetadataWriter(formMetadata.getModelType());
					// When the form id equals its entity id, the entity metadata is saved
					// alongside the form under the same new id; otherwise only the form is saved.
					if (formMetadata.getId().equals(formMetadata.getEntityId())) {
						formMetadata.setId(newId[i]);
						formMetadata.setEntityId(newId[i]);
						EntityMetadata entityMetadata = formMetadata.getEntityMetadata();
						setExtMeta(entityMetadata, masterId);
						entityMetadata.setKey(newId[i]);
						entityMetadata.setId(newId[i]);
						metadataWriter.save(new AbstractMetadata[]{formMetadata, entityMetadata});
					} else {
						formMetadata.setId(newId[i]);
						metadataWriter.save(new AbstractMetadata[]{formMetadata});
					}
				}
				txHandle.commit();
			} catch (Exception ex) {
				txHandle.markRollback();
				throw ex;
			}
		} catch (Throwable thrown) {
			primaryError = thrown;
			throw thrown;
		} finally {
			if (txHandle != null) {
				if (primaryError != null) {
					try {
						txHandle.close();
					} catch (Throwable closeError) {
						primaryError.addSuppressed(closeError);
					}
				} else {
					txHandle.close();
				}
			}
		}
	}

	/**
	 * Must run before the id is replaced: the parent id and inherit path are built from the
	 * current id. An inherit path "a" with id "b" becomes "a,b".
	 */
	private static void setExtMeta(final AbstractMetadata metadata, final String masterId) {
		metadata.setIsv("kdprod");
		metadata.setParentId(metadata.getId());
		metadata.setDevType("2");
		metadata.setMasterId(masterId);
		if (metadata instanceof FormMetadata) {
			((FormMetadata) metadata).setEnabled(true);
		} else if (metadata instanceof EntityMetadata) {
			((EntityMetadata) metadata).setEnabled(true);
		}

		String path = metadata.getInheritPath();
		if (StringUtils.isNotBlank(path)) {
			path = path + "," + metadata.getId();
		} else {
			path = metadata.getId();
		}

		metadata.setInheritPath(path);
	}

	

	

}
