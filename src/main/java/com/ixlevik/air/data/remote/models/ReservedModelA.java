/*
 * Declares an empty class: no fields, methods or explicit constructors.
 */
package com.ixlevik.air.data.remote.models;

public class ReservedModelA {
}
