/*
 * Empty serializable class with no fields or methods of its own.
 */
package viva.reader.meta;

import java.io.Serializable;

public class AllAdModel implements Serializable {
}
