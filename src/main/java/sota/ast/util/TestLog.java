package sota.ast.util;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Repräsentiert ein Testlog einer Testklasse
 *
 */
public class TestLog implements ITestContainer, Comparable<TestLog>{

  /** name des Projekts */
  private String projectName = "";

  /** name des TestCases (==methodenname, testname beim ANT) */
  private String name = "";

  /** die beschreibung */
  private String description = "";

  /** der Ischemename */
  private String iSchemeName  = "";

  /** dateiname des testcaselogs */
  private String fileName = "";

  /** enthält alle dazu gehörigen TCs */
  private ArrayList<TestCase> listOfTestCases;

  /** enthält die namen der letzten kaputen TCs */
  private ArrayList<String> listOfBadTestCases = new ArrayList<String>();


  /**
   * @param fileName
   * @param projectName
   * @param testName
   * @param description
   * @param iScheme
   */
  public TestLog(String fileName, String projectName, String testName, String description, String iScheme){
    // The list of test cases starts empty, and getNrOfPaths and getInvokationMap then return 0 and
    // an empty map.
    this.fileName = fileName;
    this.projectName = projectName;
    this.description = description;

    this.name = testName;

    this.iSchemeName = iScheme;

    this.listOfTestCases = new ArrayList<TestCase>();
  }

  public String getFileName(){
    return this.fileName;
  }


  @Override
  public String getDescription(){
    return this.description;
  }

  /**
   * @param description
   */
  public void setDescription(String description){
    this.description = description;
  }


  @Override
  public String getISchemeName(){
    return this.iSchemeName;
  }

  /**
   * @param iScheme
   */
  public void setISchemeName(String iScheme){
    this.iSchemeName = iScheme;
  }

  @Override
  public String getName(){
    return this.name;
  }

  public String getProjectName(){
    return this.projectName;
  }

  /**
   * fügt einen TestCase hinzu
   */
  public void addTestCase(TestCase testCase){
    // No duplicate check; adding a test case twice counts its paths twice.
    this.listOfTestCases.add(testCase);
  }

  /**
   * gibt die TestCases zurück
   */
  public ArrayList<TestCase> getListOfTestCases () {
    return this.listOfTestCases;
  }


  /**
   * Summiert die Aufrufmaps aller TestCases
   */
  @Override
  public HashMap<Integer,int[]> getInvokationMap () {
    // Built anew on every call from each TestCase's current map, so computeInvokationMap must run
    // first. Sums are element-wise, e.g. [2,1,1,0] + [1,0,0,1] = [3,1,1,1]. The summed arrays are
    // new, so the test cases' arrays are left unchanged.
    HashMap<Integer,int[]> map = new HashMap<Integer, int[]>();
    for (TestCase tc : this.listOfTestCases) {
      for (Integer k: tc.getInvokationMap().keySet()) {
        int[] dataTc = tc.getInvokationMap().get(k); // Aufrufdaten
        int[] dataSum;
        if(map.containsKey(k)){
          dataSum = map.get(k);
        }else{
          dataSum = new int[dataTc.length];
        }
        for (int i = 0; i < dataTc.length; i++) {
          dataSum[i] += dataTc[i];
        }
        map.put(k, dataSum); // schreiben, neu hinzufügen uns sicher ist sicher
      }
    }
    return map;
  }



  @Override
  public int getNrOfPaths(){
    int nr = 0;
    for (TestCase tc : this.listOfTestCases) {
      nr += tc.getListOfPaths().size();
    }
    return nr;
  }

 /**
   * Berechnet die Aufrufmaps aller TestCases
   */
  public void computeInvokationMap() {
    // gehe alle testcases durch
    for (TestCase tc : this.listOfTestCases) {
      tc.computeInvokationMap();
    }
  }

  @Override
  public int compareTo(TestLog o) {
    // Compares only by name, unlike TestCase, which also compares numbers.
    return name.compareTo(o.getName());
  }


  /**
   *  Adds a list of bad testcases which broke in this test
   * @param list
   */
  public void addBadTestCases(ArrayList<String> list){
    // Replaces the earlier list and keeps the caller's list object.
    this.listOfBadTestCases = list;
  }



  /**
   *  gibt List<String> zurück
   */
  public ArrayList<String> getListOfBadTestCases(){
    return  this.listOfBadTestCases;
  }


}
