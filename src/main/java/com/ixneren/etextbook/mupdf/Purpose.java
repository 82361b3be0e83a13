/*
 * Enum with two constants, PickPDF and PickKeyFile.
 */
package com.ixneren.etextbook.mupdf;

enum Purpose {PickPDF, PickKeyFile}
