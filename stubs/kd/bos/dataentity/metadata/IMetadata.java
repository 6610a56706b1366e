/*
 * Stand-in for the platform's metadata element (host platform, not served by any registry).
 */
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;

public interface IMetadata {

    String getName();

    String getAlias();

    LocaleString getDisplayName();
}
