// Stand-in for a Fabric SDK kit: an empty base class.
package io.fabric.sdk.android;

public abstract class Kit {
}
