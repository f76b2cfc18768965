package viva.reader.magazine.oldmag;

/** A page background image in JPEG 2000 (tag 9002). */
public class ZineJP2 extends ZineObjectSimple {
}
