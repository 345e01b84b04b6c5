// Stand-in for the Bluetooth printer SDK com.lvrenyang.io (a device): a Bluetooth LE link.
package com.lvrenyang.io;

public class BLEPrinting extends IO {
}
