/*
 * Stand-in for the platform's entity property (host platform, not served by any registry).
 */
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty extends IMetadata {
}
