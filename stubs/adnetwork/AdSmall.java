/*
 * Stand-in for the ad network, which here serves no ad: each call prints one line saying what
 * was asked, and the game's house banner stays.
 */
package adnetwork;

public final class AdSmall {

  public final void refreshAd() {
    System.out.println("ad network stand-in: banner refresh asked, no ad served");
  }

  public final void openAd() {
    System.out.println("ad network stand-in: banner ad opened, no ad served");
  }

  public final void showBillboard() {
    System.out.println("ad network stand-in: billboard asked, no ad served");
  }
}
