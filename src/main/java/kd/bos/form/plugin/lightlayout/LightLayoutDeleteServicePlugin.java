/*
 * Deletes form metadata in its own new transaction once a delete operation's transaction ends,
 * then refreshes runtime metadata for each form. Each entity's primary key is passed to
 * delFormMetadata, and a reported failure aborts with KDException. After each delete, the master
 * id is found from the entity's number, its sub runtime metadata is cleared and its runtime
 * metadata is rebuilt.
 */
package kd.bos.form.plugin.lightlayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;

public class LightLayoutDeleteServicePlugin extends AbstractOperationServicePlugIn {
	private static final String BOS_FORM_BUSINESS = "bos-form-business";
	private static final String KEY_SUCCESS = "success";
	private static final String MESSAGE = "message";

	/**
	 * Forwards each call to the MetadataDao static method of the same name; the plug-in reaches
	 * MetadataDao only through this field.
	 */
	private IMetadataDao metadataDao = new IMetadataDao() {
		@Override
		public void clearSubRuntimeMeta(List<String> formIds) {
			MetadataDao.clearSubRuntimeMeta(formIds);
		}

		@Override
		public String getIdByNumber(String number, MetaCategory category) {
			return MetadataDao.getIdByNumber(number, category);
		}

		@Override
		public void rebuildRuntimeMetaById(String id) {
			MetadataDao.rebuildRuntimeMetaById(id);
		}

		@Override
		public AbstractMetadata readMeta(String id, MetaCategory category) {
			return MetadataDao.readMeta(id, category);
		}

		@Override
		public Map<String, Object> delFormMetadata(String id) {
			return MetadataDao.delFormMetadata(id);
		}
	};

	@Override
	public void endOperationTransaction(EndOperationTransactionArgs e) {

		// TX.requiresNew opens a transaction apart from the operation's; it is committed only
		// after every entity is processed, and any exception marks it for rollback and is
		// rethrown.
		try (TXHandle txHandle= TX.requiresNew()) {
			try {
				DynamicObject[] dataEntitys = e.getDataEntities();
				for (DynamicObject dataEntity : dataEntitys) {
					Object pkValue = dataEntity.getPkValue();
					String id = String.valueOf(pkValue);
					Map<String, Object> result = metadataDao.delFormMetadata(id);
					// A result without a success entry counts as success; success false throws
					// with the returned message, or with a localized dependency message when none
					// is given.
					if (result.get(KEY_SUCCESS) != null) {
						String returnInfo = "";
						if (!(Boolean) result.get(KEY_SUCCESS)) {
							if (result.get(MESSAGE) != null) {
								returnInfo = (String) result.get(MESSAGE);
							} else {
								returnInfo = ResManager.loadKDString ("元数据有依赖，删除失败。", "LightLayoutDeleteServicePlugin_0", BOS_FORM_BUSINESS, new Object[0]);
							}
							throw new KDException(BosErrorCode.deleteFailed,returnInfo);
						}
					}
					// 删除元数据成功后更新缓存
					List<String> idList = new ArrayList<>();
					String number = dataEntity.getString("number");
					// The runtime cache is refreshed by the master id looked up from the form
					// number, not by the deleted row's id.
					String masterID = metadataDao.getIdByNumber(number, MetaCategory.Form);
					idList.add(masterID);
					metadataDao.clearSubRuntimeMeta(idList);
					metadataDao.rebuildRuntimeMetaById(masterID);
				}
				txHandle.commit();
			}catch (Exception ex){
				txHandle.markRollback();
				throw ex;
			}
		}
	}

	/**
	 * Lists the MetadataDao operations that the plug-in calls through metadataDao.
	 */
	interface IMetadataDao {
		void clearSubRuntimeMeta(List<String> formIds);

		String getIdByNumber(String number, MetaCategory category);

		void rebuildRuntimeMetaById(String id);

		AbstractMetadata readMeta(String id, MetaCategory category);

		Map<String, Object> delFormMetadata(String id);
	}


}
