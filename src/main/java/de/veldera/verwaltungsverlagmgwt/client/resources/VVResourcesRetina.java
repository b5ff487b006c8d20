/*
 * Inherits every resource accessor unchanged and adds none, forming a distinct bundle type.
 */
package de.veldera.verwaltungsverlagmgwt.client.resources;

public interface VVResourcesRetina extends VVResources {

}
