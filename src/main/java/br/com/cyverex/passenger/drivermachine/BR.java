/*
 * Constant IDs for data-binding variables, mirrored by DataBinderMapperImpl's reverse lookup.
 */
package br.com.cyverex.passenger.drivermachine;

public class BR {
  public static final int _all = 0;
  public static final int model = 1;
  public static final int viewmodel = 2;
}
