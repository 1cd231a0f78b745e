// Stand-in for the platform's IListPlugin: the events a list raises to its plug-ins.
package kd.bos.list.plugin;

import kd.bos.filter.events.CloseQueryByOrEvent;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.events.ListRowClickListener;

public interface IListPlugin extends IFormPlugin, ListRowClickListener {
    default void setFilter(SetFilterEvent e) {
    }

    default void beforeShowBill(kd.bos.list.events.BeforeShowBillFormEvent e) {
    }

    default void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
    }

    default void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
    }

    default void filterContainerAfterSearchClick(FilterContainerSearchClickArgs args) {
    }

    default void closeQueryByOr(CloseQueryByOrEvent args) {
    }

    default void beforeCreateListColumns(kd.bos.form.events.BeforeCreateListColumnsArgs args) {
    }

    default void filterContainerInit(kd.bos.form.events.FilterContainerInitArgs args) {
    }

    default void billListHyperLinkClick(kd.bos.form.events.HyperLinkClickArgs args) {
    }

    default void filterContainerBeforeF7Select(kd.bos.form.field.events.BeforeFilterF7SelectEvent args) {
    }

    default void packageData(kd.bos.entity.datamodel.events.PackageDataEvent e) {
    }
}
