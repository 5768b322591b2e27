/*
 * Lets an object convert itself into a BSON Document.
 */
package com.gartalix.service.config;

import org.bson.Document;

public interface IDocumentAble {
  Document toDocument();
}
