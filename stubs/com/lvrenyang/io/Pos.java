// Stand-in for the Bluetooth printer SDK com.lvrenyang.io (a device): printer commands.
package com.lvrenyang.io;

public class Pos {
}
