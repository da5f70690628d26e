/*
 * Callbacks for a main application's construction, start and resume.
 */
package unnamed;

public interface MainAppListener {

  public void constructorMainApp();  
  public void startMainApp();
  public void resumeMainApp();
  
}
