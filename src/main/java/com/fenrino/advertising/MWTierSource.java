/*
 * Pairs an ad network adapter with the weight and weight limit given to it at construction.
 */
package com.fenrino.advertising;

public class MWTierSource
{
   protected MWAdNetAdapter adapter;
   protected int weight;
   protected int weightLimit;
   
   protected MWTierSource(MWAdNetAdapter newAdapter, int newWeight, int newWeightLimit)
   {
      adapter = newAdapter;
      weight = newWeight;
      weightLimit = newWeightLimit;
   }
}
