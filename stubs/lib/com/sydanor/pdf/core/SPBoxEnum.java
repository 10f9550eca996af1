/* Stand-in for the sydanor PDF SDK (com.sydanor.pdf), which no registry serves: only the members this app calls. */
package com.sydanor.pdf.core;

/** Page boxes SPDocument.getPageBounds answers for. */
public enum SPBoxEnum {
    /** The page's MediaBox (its own or the one it inherits), in PDF points. */
    MEDIA
}
