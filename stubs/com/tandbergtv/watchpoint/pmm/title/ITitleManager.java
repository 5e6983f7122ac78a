/*
 * Stand-in for the host content platform's titles (not part of this program): the service that
 * hands out titles by id.
 */
package com.tandbergtv.watchpoint.pmm.title;

import com.tandbergtv.watchpoint.pmm.entities.Title;

public interface ITitleManager {

    /** The title with this id, or null. */
    Title get(long id);
}
