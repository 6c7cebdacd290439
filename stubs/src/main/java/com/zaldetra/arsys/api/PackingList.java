// Stand-in for the AR client API (this is not the vendor library): a packing list container.
package com.zaldetra.arsys.api;

public class PackingList extends Container {
}
