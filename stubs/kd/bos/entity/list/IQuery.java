// Stand-in for the platform's IQuery: the queries of a list.
package kd.bos.entity.list;

import java.util.List;

import kd.bos.entity.property.GroupProp;

public interface IQuery {
    /** The ids of the group records below the one with the given long number (all levels). */
    List<String> getChildsId(GroupProp groupProp, String longNumber);
}
