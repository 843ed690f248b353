/* Stand-in for the maker's platform (not to be had): only the members the plug-in calls. */
package com.obvelin.huawei.platform.api;

/** A plug-in's log in the host; used as a type only. */
public interface IHisiLog {
}
