package viva.reader.magazine.oldmag;

/** A page background of one colour (tag 9000). */
public class ZineColor extends ZineObjectSimple {
}
