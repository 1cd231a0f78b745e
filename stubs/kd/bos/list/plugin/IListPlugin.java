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
}
