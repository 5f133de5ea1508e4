/*
 * Builds query columns and select builders for a database client, installs the shared screen, form
 * and field toolkits at startup, shows fatal and connection error boxes, and fills a
 * DefaultCustomization with default display, criteria, export and print settings. Column creation
 * runs through Column.createManualExpression or Column.createPredefined; the typed aggregate
 * helpers all end in one private method that derives the column's identifier and SQL expression.
 * The class keeps no instance state; what it shares lives in static setters on Screen, ImplForm,
 * ImplField and GeneralSimpleResponseBox, so prepareToolkits has to run before any screen is
 * built. prepareDefaultCustomization sets defaults and declares required dialog keys;
 * endOfCustomizationDialogBox reads those keys back, so it belongs after they have been given
 * values.
 */
package lannovo.config.configclient;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JDialog;
import javax.swing.JFrame;

import lannovo.client.main.ClientFrame;
import lannovo.client.main.ClientToolkit;
import lannovo.client.query.MtAgregatSelectQueryBuilder;
import lannovo.client.screen.MtSimpleResponseBox;
import lannovo.client.screen.MtSimpleResponseBoxParent;
import lannovo.client.toserver.architecture.MtDatabase;
import lannovo.client.toserver.schema.MtColumn;
import lannovo.client.toserver.schema.MtForeignKey;
import lannovo.client.toserver.schema.MtSchemaColumn;
import lannovo.client.toserver.schema.MtSchemaForeignKey;
import lannovo.client.toserver.schema.MtTable;
import lannovo.client.toserver.schema.MtValueFormater;
import lannovo.client.value.util.HollowSchemaValueModifier;
import lannovo.implclient.query.selectbuilder.AgregatSelectQueryBuilder;
import lannovo.implclient.screen.DependentFrameProvider;
import lannovo.implclient.screen.Screen;
import lannovo.implclient.screen.ScreenToolkit;
import lannovo.implclient.screen.dialogbox.FatalErrorDialogBox;
import lannovo.implclient.screen.dialogbox.GeneralSimpleResponseBox;
import lannovo.implclient.screen.dialogbox.UpdSimpleResponseBox;
import lannovo.implclient.screen.form.FormToolkit;
import lannovo.implclient.screen.form.ImplForm;
import lannovo.implclient.screen.form.field.FieldToolkit;
import lannovo.implclient.screen.form.field.ImplField;
import lannovo.implclient.toserver.schema.Column;
import lannovo.implclient.toserver.schema.SchemaColumn;
import lannovo.melbapacket.MpCriteria;
import lannovo.melbapacket.MpSelectColumn;
import lannovo.melbapacket.MpSelectDataset;
import lannovo.util.DefaultCustomization;
import lannovo.util.FatalException;

/**
 * Has no fields, so one instance can serve every caller; all lasting effects go into the static
 * toolkits, the response-box parent and the DefaultCustomization passed in.
 */
public class ManageImplClient {

	// *****************************************************
	// ********** implemented colum creation method ********
	// *****************************************************
	

	public MtAgregatSelectQueryBuilder currentDate(SchemaColumn  schcol)throws FatalException{
		// Delegates with position -1 and returns the same kind of builder as the two-argument
		// form.
		return currentDate(schcol,-1);
	}
	/**
	 * Creates a predefined column with code 1 on the schema table's default table, then wraps it
	 * in a new builder named after the schema column's card-form name, so every call yields a
	 * fresh builder holding that single column.
	 */
	public MtAgregatSelectQueryBuilder currentDate(SchemaColumn  schcol,int position)throws FatalException{
		MtDatabase db=schcol.getSchemaTable().getDatabase();
		Column col=Column.createPredefined( schcol,
					  schcol.getSchemaTable().getDefaultTable(),
					  MpSelectColumn.PREDEFINED_CURRENTDATE,
					  position,
					  "CurrentDate",
					  "Current Date",
					  "Current Date"
		);
		
		AgregatSelectQueryBuilder builder = new AgregatSelectQueryBuilder(db,schcol.getNameInCardForm());
		builder.selectStatementAddColumn(col);				
		return builder;
		
	}
	
	public MtAgregatSelectQueryBuilder currentDateTime(SchemaColumn schcol)throws FatalException{
		return currentDateTime(schcol,-1);
	}		
	/**
	 * Same steps as currentDate, differing only in the predefined code 2 and the "CurrentDateTime"
	 * identifier handed to createPredefined.
	 */
	public MtAgregatSelectQueryBuilder currentDateTime(SchemaColumn schcol,int position)throws FatalException{
		MtDatabase db=schcol.getSchemaTable().getDatabase();
		Column col=Column.createPredefined( schcol,
					  schcol.getSchemaTable().getDefaultTable(),
					  MpSelectColumn.PREDEFINED_CURRENTDATETIME,
					  position,
					  "CurrentDateTime",
					  "Current Date",
					  "Current Date"
		);
		
		AgregatSelectQueryBuilder builder = new AgregatSelectQueryBuilder(db,schcol.getNameInCardForm());
		builder.selectStatementAddColumn(col);				
		return builder;
		
	}
	
	/**
	 * The builder takes querybuildername, while the column's two labels come from inSchemaColumn's
	 * card-form and list names; the column gets type -1 and a null identifier, unlike the
	 * aggregate helpers, which always supply both.
	 */
	public AgregatSelectQueryBuilder manualAgregatQueryBuilder(
					MtDatabase db,String manualColumn, boolean isExpressionOnly,
					SchemaColumn   inSchemaColumn,String querybuildername)throws FatalException{
		AgregatSelectQueryBuilder builder = new AgregatSelectQueryBuilder(db,querybuildername);
		
		// create column	
		Column column = Column.createManualExpression(
							inSchemaColumn,
							inSchemaColumn.getSchemaTable().getDefaultTable(),
							manualColumn,
							isExpressionOnly,
							-1,
							null,
							inSchemaColumn.getNameInCardForm(),
							inSchemaColumn.getNameInList());
							
		// add column
		builder.selectStatementAddColumn(column);

		// return builder 					
		return  builder;
	}
	
	/**
	 * Both label arguments receive constColLabelTitle. nbcarcolumn and positionOrderBy are applied
	 * only when they differ from -1, leaving the column's own values otherwise; isallowDesc is
	 * always applied. Example: nbcarcolumn 20 with positionOrderBy -1 sets a display width of 20
	 * and leaves the default order untouched.
	 */
	public Column createManualColumn( String manualColumnExpression, boolean isExpressionOnly,
					SchemaColumn      inSchemaColumn,
					String            geoColName,
					String            constColLabelTitle,
					int                nbcarcolumn,
					boolean            isallowDesc,
					int                positionOrderBy)throws FatalException{
	
		// get db
		inSchemaColumn.getSchemaTable().getDatabase();

		// create column	
		Column column = Column.createManualExpression(
							inSchemaColumn,
							inSchemaColumn.getSchemaTable().getDefaultTable(),
							manualColumnExpression,
							isExpressionOnly,
							-1,
							geoColName,
							constColLabelTitle,
							constColLabelTitle
					);
		if (nbcarcolumn != -1 ) column.setNbLettersForDisplaying( nbcarcolumn );
		column.setDefaultDesc(isallowDesc);
		if (positionOrderBy != -1 ) column.setDefaultOrder(positionOrderBy);						
						
		// return column 					
		return  column;
	}

	/**
	 * Builds an expression-only "count(*)" column with a null table, passing the result formatter
	 * where other calls pass a schema column; width and descending flag are always set, with no -1
	 * check.
	 */
	public Column columnCountStar(MtValueFormater valueFormaterResult,String geocolName,String title,int titletaillecolmn,boolean isallowsort)throws FatalException{
		Column column= Column.createManualExpression(
					valueFormaterResult,
					null,
					"count(*)",
					true,
					-1,
					geocolName,
					title,
					title
		);
		column.setNbLettersForDisplaying( titletaillecolmn );			
		column.setDefaultDesc(isallowsort);			
		return column;	
	}


	/**
	 * Counts through the key's first schema column, which assumes the key lists at least one, then
	 * makes the column depend on the key's default foreign key and the referenced table's default
	 * table, with dependency code 2.
	 */
	public Column columnCount(MtValueFormater valueFormaterResult,MtSchemaForeignKey fksch,String title,int titletaillecolmn,boolean isallowsort)throws FatalException{
		MtSchemaColumn  schcol=(MtSchemaColumn )fksch.getListSchemaColumn().get(0);
		Column column= columnCount(valueFormaterResult,schcol,title,titletaillecolmn,isallowsort);
		column.setDependentForeignKey(fksch.getDefaultForeignKey(),fksch.getReferencedSchemaTable().getDefaultTable(),MpSelectDataset.LEFTJOIN);
		return column;
	}

	/**
	 * Here the dependency table is given by the caller as fksch rather than derived from the key;
	 * the count itself is taken on the key's own table and its first column.
	 */
	public Column columnCount(MtValueFormater valueFormaterResult,MtForeignKey datafk,MtTable fksch,String title,int titletaillecolmn,boolean isallowsort)throws FatalException{
		MtColumn  col=(MtColumn )datafk.getListColumn().get(0);
		Column column=columnCount(valueFormaterResult,datafk.getTable(),col,title,titletaillecolmn,isallowsort);
		column.setDependentForeignKey(datafk,fksch,MpSelectDataset.LEFTJOIN);			
		return column;
	}
	
	/**
	 * Like the previous overload, but the dependency table is the default table of the key's
	 * referenced schema table.
	 */
	public Column columnCount(MtValueFormater valueFormaterResult,MtForeignKey fksch,String title,int titletaillecolmn,boolean isallowsort)throws FatalException{
		MtColumn  col=(MtColumn )fksch.getListColumn().get(0);
		Column column=columnCount(valueFormaterResult,fksch.getTable(),col,title,titletaillecolmn,isallowsort);
		column.setDependentForeignKey(fksch,fksch.getReferencedSchemaTable().getDefaultTable(),MpSelectDataset.LEFTJOIN);			
		return column;
	}

	/**
	 * Resolves a schema column to its table's default table and default column, then uses the
	 * table-and-column form.
	 */
	public Column columnCount(MtValueFormater valueFormaterResult,MtSchemaColumn  schcol,String title,int titletaillecolmn,boolean isallowsort)throws FatalException{
		return columnCount(valueFormaterResult,schcol.getSchemaTable().getDefaultTable(),schcol.getDefaultColumn(),title,titletaillecolmn,isallowsort);
	}

	/**
	 * All count paths end here; "COUNT_" prefixes the derived identifier and aggregate code 1 goes
	 * to the column.
	 */
	public Column columnCount(MtValueFormater valueFormaterResult,MtTable tb,MtColumn  col,String title,int titletaillecolmn,boolean isallowsort)throws FatalException{
		return columnAgregat(tb,col,title,titletaillecolmn,isallowsort,"COUNT_",MpSelectColumn.FUNCTION_AGREGATE_COUNT,valueFormaterResult);			
	}

	/**
	 * Uses the column's own single-value formatter for the result.
	 */
	public Column columnSum(MtTable tb,MtColumn  col,String title,int titletaillecolmn,boolean isallowsort)throws FatalException{
		return columnSum(col.getSingleValueFormater(),tb,col,title,titletaillecolmn,isallowsort);
	}

	/**
	 * Pairs prefix "SUM_" with aggregate code 2; each helper keeps its prefix and code together,
	 * so a new aggregate needs a matching pair.
	 */
	public Column columnSum(MtValueFormater valueFormaterResult,MtTable tb,MtColumn  col,String title,int titletaillecolmn,boolean isallowsort)throws FatalException{
		return columnAgregat(tb,col,title,titletaillecolmn,isallowsort,"SUM_",MpSelectColumn.FUNCTION_AGREGATE_SUM,valueFormaterResult);			
	}

	/**
	 * Pairs prefix "AVG_" with aggregate code 3 and takes the result formatter from the caller.
	 */
	public Column columnAvg(MtValueFormater valueFormaterResult,MtTable tb,MtColumn  col,String title,int titletaillecolmn,boolean isallowsort)throws FatalException{
		return columnAgregat(tb,col,title,titletaillecolmn,isallowsort,"AVG_",MpSelectColumn.FUNCTION_AGREGATE_AVG,valueFormaterResult);			
	}

	/**
	 * Same as the other columnAvg, with the formatter taken from the column.
	 */
	public Column columnAvg(MtTable tb,MtColumn  col,String title,int titletaillecolmn,boolean isallowsort)throws FatalException{
		return columnAvg(col.getSingleValueFormater(),tb,col,title,titletaillecolmn,isallowsort);
	}

	/**
	 * Max and min always format their result with the column's own formatter; no overload here
	 * accepts another one.
	 */
	public Column columnMax(MtTable tb,MtColumn  col,String title,int titletaillecolmn,boolean isallowsort)throws FatalException{
		return columnAgregat(tb,col,title,titletaillecolmn,isallowsort,"MAX_",MpSelectColumn.FUNCTION_AGREGATE_MAX,col.getSingleValueFormater());			
	}

	public Column columnMin(MtTable tb,MtColumn  col,String title,int titletaillecolmn,boolean isallowsort)throws FatalException{
		return columnAgregat(tb,col,title,titletaillecolmn,isallowsort,"MIN_",MpSelectColumn.FUNCTION_AGREGATE_MIN,col.getSingleValueFormater());			
	}



	// *****************************************************
	// ********** implemented  ********
	// *****************************************************
	public ManageImplClient () throws FatalException{
	}
	
	/**
	 * launch the fatal error box, true when it returns 1
	 */
	public boolean launchMsgBoxFatalError(JFrame frame,Throwable t){
		 // A new box is built on each call, so nothing carries over from one fatal error to the
		 // next.
		 return new FatalErrorDialogBox(true).launch(frame,t)==FatalErrorDialogBox.STATE_QUITTER;
	}	
	

	/**
	 * prepare toolkits
	 */
	public void prepareToolkits(ClientFrame frame)throws FatalException{
		// cltoolk is the same default instance that the next two lines configure, so the toolkits
		// built below see the frame and the dependent frame provider.
		ClientToolkit cltoolk=ClientToolkit.getDefault();
		ClientToolkit.getDefault().setClientFrame(frame);
		ClientToolkit.getDefault().setDependentFrameProvider(new DependentFrameProvider());
		
		// The toolkits form a chain, each built from the one before: screen from the client
		// toolkit, form from screen, field from form.
		ScreenToolkit scrtoolk=new ScreenToolkit(cltoolk);
		FormToolkit formtoolk=new FormToolkit(cltoolk,scrtoolk);
		FieldToolkit fieldtoolk=new FieldToolkit(cltoolk,formtoolk);
		
		// Installed statically, so every Screen, ImplForm and ImplField created afterwards uses
		// these instances, and a second call replaces them for everyone.
		Screen.setScreenToolkit(scrtoolk);
		ImplForm.setFormToolkit(formtoolk);
		ImplField.setFieldToolkit(fieldtoolk);
		
		// Gives every GeneralSimpleResponseBox a modal dialog owned by the client frame's JFrame.
		GeneralSimpleResponseBox.setSimpleResponseBoxParent(
			new MtSimpleResponseBoxParent(){
				// Called once per box that needs a dialog; each call returns a new modal JDialog,
				// and the box argument is ignored.
				public JDialog createModalDialog(MtSimpleResponseBox box)throws FatalException {
					return new JDialog(frame.toJFrame(),true);
				}
			}
		);
	}

	/**
	 *  print connection message box
	 */
	
	public void msgBoxConnectionFailed(final JFrame frame,Exception msgerr,String err)throws FatalException{
		

		// Replaces the shared response-box parent with one owned by the given frame, which can be
		// set up before prepareToolkits has run; later boxes also use this parent until it is set
		// again.
		GeneralSimpleResponseBox.setSimpleResponseBoxParent(
			new MtSimpleResponseBoxParent(){
				public JDialog createModalDialog(MtSimpleResponseBox box)throws FatalException {
					return new JDialog(frame,true);
				}
			}
		);
		// Sets up a single state labelled "OK", the caller's message on top and the stack trace
		// below.
		GeneralSimpleResponseBox boxmsg = new GeneralSimpleResponseBox();
		boxmsg.addEtat(3,"OK");
		boxmsg.setMessageHaut(err);
	
		// printStackTrace writes into the StringWriter through the PrintWriter, so the full trace
		// becomes text for the lower message.
		StringWriter wr=new StringWriter();
		PrintWriter prn=new PrintWriter(wr);
		msgerr.printStackTrace(prn);
	
		// The six leading newlines push the trace down under the upper message.
		boxmsg.setMessageBas("\n\n\n\n\n\n" + wr.getBuffer());
		boxmsg.setBeep(true);
		// Ends the customization after every setter has run and before launch.
		boxmsg.endOfCustomization();

		// Launches the box through the parent set above, so its dialog is modal over the given
		// frame.
		boxmsg.launch();
	}
	
	// *****************************************************
	// ********** Constants  **********************
	// *****************************************************
	public static final String FRAME_STARTING_LABEL    ="FRAME_STARTING_LABEL";
	public static final String FRAME_STARTING_TITLE    ="FRAME_STARTING_TITLE";
	public static final String MSG_CONNECTION_ERROR    ="MSG_CONNECTION_ERROR";
		
	// *****************************************************
	// ********** Others  methods ********
	// *****************************************************
	
	
	private Column columnAgregat(MtTable tb,
						 MtColumn  col,
						 String title,
						 int titletaillecolmn,
						 boolean isallowsort,
						 String colpreffixgeoname,
						 int typeagregat,
						 MtValueFormater valueFormaterResult)throws FatalException{
		// Turns the column's database name into an identifier by replacing brackets, spaces and
		// dots with underscores. Example: "[Order Line].qty" becomes "_Order_Line__qty", and with
		// prefix "SUM_" the result is "SUM__Order_Line__qty".
		String geoname=col.getDbSchemaName().replace('[','_').replace(']','_').replace(' ','_').replace('.','_');
		geoname=colpreffixgeoname+geoname;
		// Qualifies the raw column name with the table nickname when one exists, else with the
		// table's database name. Example: nickname "o" gives "o.[Order Line].qty"; with none,
		// table "orders" gives "orders.[Order Line].qty".
		String manualname=tb.isExistsDbNickname() ? (new StringBuffer().append(tb.getDbNickname()).append(".").append(col.getDbSchemaName()).toString()) : (new StringBuffer().append(tb.getDbSchemaName()).append(".").append(col.getDbSchemaName()).toString());
		// Not expression-only and bound to tb, unlike columnCountStar; the aggregate code travels
		// with the column.
		Column column= Column.createManualExpression(
					valueFormaterResult,
					tb,
					manualname,
					false,
					typeagregat,
					geoname,
					title,
					title
		);
		// Width and descending flag are always applied, so callers must pass a real width; -1 is
		// not treated as unset here.
		column.setNbLettersForDisplaying( titletaillecolmn );			
		column.setDefaultDesc(isallowsort);			
		return column;		
	}

	
	
	
	
	
	
	
    /**
     * Every key pairs a fully qualified class name with a parameter name. setNewParameter stores a
     * default value, addRequiredParameter only declares a key without giving it a value. The same
     * cust is filled in place and returned, after the dialog defaults from
     * createAllDefaultDialogBox are added at the end.
     */
    public DefaultCustomization prepareDefaultCustomization( DefaultCustomization cust )throws FatalException{
		
		// Composants affichage package
		String compaff="lannovo.implclient.screen.form.field";		
		// Field sizes are keyed per field class, so each subclass listed gets its own default
		// dimension.
		cust.setNewParameter(compaff+".ImplField","dimension", new Dimension(300,20)); 
		cust.setNewParameter(compaff+".WritechoiceFkField","dimension", new Dimension(300,100)); 
		cust.setNewParameter(compaff+".HelpFieldTextField","dimension", new Dimension(300,160));
		cust.setNewParameter(compaff+".TextAreaField","dimension"     , new Dimension(300,100));  
		cust.setNewParameter(compaff+".FieldContainer","dimension"    , new Dimension(300,-1));
				
		String scre="lannovo.implclient.screen";
		// The previous and next buttons sit side by side in the same 100-wide span as the screen2
		// button: 800 to 848, then 852 to 900, against 800 to 900.
		cust.setNewParameter(scre+".Screen" , "coord_btn_comeback"  , new Rectangle(800,600,100,25));	 		
		cust.setNewParameter(scre+".Screen" , "bounds_btn_screen2" 	,new Rectangle(800,500,100 , 40));
		cust.setNewParameter(scre+".Screen" , "bounds_btn_suiv"    	,new Rectangle(852,550,48   , 40));
		cust.setNewParameter(scre+".Screen" , "bounds_btn_preced"   ,new Rectangle(800,550,48   , 40));	

		// Gestion globale label and field screen font
		String compgeo="lannovo.implclient.screen.form.field";
		// Labels use 12-point and fields 11-point plain Dialog font.
		cust.setNewParameter(compgeo+".ImplField","labelfont", new Font("Dialog",Font.PLAIN,12));
		cust.setNewParameter(compgeo+".ImplField","fieldfont", new Font("Dialog",Font.PLAIN,11));
			
			 
		// Couleur des differents composants
		Color fondblanc=Color.white;
		Color avantnoir=Color.black;
		Color coulchampsobligeait  = new Color(255,240,254) ;
		Color coulchampsinitreadonly= new Color(217,240,254) ;
		Color coulchampsnonsurcharge= new Color(217,231,254) ;      
		Color couletatactifclic 	 = new Color(167,181,254);
		Color couldatereadonly     = new Color(251,231,153);
		Color couletatetiquette   = new Color(255,246,192);
		Color couletatcage        = new Color(255,255,220);
		Color couletatbouton      = new Color(230,255,230);

		// The colours above are named locals; only the ones passed to setNewParameter reach the
		// customization.
		cust.setNewParameter("lannovo.implclient.screen"+".Screen"			,"backgrndcolor"			,couletatcage		);
		cust.setNewParameter("lannovo.implclient.screen.form"+".MenuForm"       	,"menuTitleColor"          ,Color.black     	);
		cust.setNewParameter("lannovo.implclient.screen.form"+".MenuForm"       	,"buttonBackgroundColor"	,couletatbouton 	);
		cust.setNewParameter("lannovo.implclient.screen.form"+".MenuForm"       	,"buttonForegroundColor"	,Color.black    	); 

		cust.setNewParameter("lannovo.implclient.screen.form.field"+".ImplField"	,"label_coulbackgrnd"    	,couletatetiquette  );
		cust.setNewParameter("lannovo.implclient.screen.form.field"+".ImplField"	,"label_coulforegrnd"    	,avantnoir	  		);
		cust.setNewParameter("lannovo.implclient.screen.form.field"+".ImplField"	,"field_coulbackgrnd"    	,fondblanc	  		);
		cust.setNewParameter("lannovo.implclient.screen.form.field"+".ImplField"	,"field_coulforegrnd"    	,avantnoir	  		);
		cust.setNewParameter("lannovo.implclient.screen.form.field"+".FkField"   	,"field_coulbackgrnd"    	,couldatereadonly	);
		cust.setNewParameter("lannovo.implclient.screen.form.field"+".ButtonFieldContainer"   	,"field_coulbackgrnd"    	,couldatereadonly	);		
		
		cust.setNewParameter("lannovo.implclient.screen.form.field"+".ImplField","fieldreadOnly_coulbackgrnd",coulchampsnonsurcharge  );
		cust.setNewParameter("lannovo.implclient.screen.form.field"+".ImplField","fieldreadOnly_coulforegrnd",avantnoir	  	  );

		// Screens default to editable.
		cust.setNewParameter("lannovo.implclient.screen"+".Screen" ,"READONLY",new Boolean(false));

		// Both insert-manager defaults are off.
		cust.setNewParameter("lannovo.implclient.screen.form"+".CardFormInsertManager","ismultipleinsert"      , new Boolean(false)     );
		cust.setNewParameter("lannovo.implclient.screen.form"+".CardFormInsertManager","isupdafterinsert"      , new Boolean(false)     );

		cust.setNewParameter("lannovo.implclient.screen.form"+".MenuForm","menuTitleFont",new Font("Dialog",Font.BOLD,22));
		cust.setNewParameter("lannovo.implclient.screen.form"+".MenuForm","buttonFont"   ,new Font("SansSerif",Font.BOLD,12)) ;	
	
		// Focus selection is on for ImplField and off for TextAreaField under a separate key.
		cust.setNewParameter("lannovo.implclient.screen.form.field"+".ImplField","fieldisfocusselect"      		,new Boolean(true)       );
		cust.setNewParameter("lannovo.implclient.screen.form.field"+".TextAreaField","fieldisfocusselect"		,new Boolean(false)		);
		cust.setNewParameter("lannovo.implclient.screen.form.field"+".FkField","READONLY_WHEN_SURFILTER_FOR_UPDATE", new Boolean(false)    );
		
		
		String toser="lannovo.implclient.toserver.schema";
		// Foreign keys use "???" as their null label.
		cust.setNewParameter(toser+".SchemaForeignKey","nulllabel", "???");
		// Card and list title prefixes get no default; they are only declared required.
		cust.addRequiredParameter(toser+".SchemaTable","cardtitleprefix");
		cust.addRequiredParameter(toser+".SchemaTable","listtitleprefix");
		// ValueFormater and TextValueFormater are keyed separately, so text formatting gets
		// compare mode 8 and case-insensitive criteria, while the general formatter keeps mode 1
		// and case-sensitive criteria.
		cust.setNewParameter(toser+".ValueFormater","defcriteriacomparemode"        , new Integer(MpCriteria.COMPARE_EQUALS));
		cust.setNewParameter(toser+".ValueFormater","CRITERIA_CASESENSITIVE"        , new Boolean(true) );
        cust.setNewParameter(toser+".TextValueFormater","defcriteriacomparemode" , new Integer(MpCriteria.COMPARE_LIKE));
		cust.setNewParameter(toser+".TextValueFormater","CRITERIA_CASESENSITIVE" , new Boolean(false) );
		// One HollowSchemaValueModifier instance is stored as the value modifier default, together
		// with a not-null constraint that defaults to on.
		cust.setNewParameter(toser+".ValueFormater","defvalmodif"         , new HollowSchemaValueModifier());
		cust.setNewParameter(toser+".ValueFormater","defconstraintnotnull", new Boolean(true));
	
		// Export defaults produce tab-separated lines with column names on the first line,
		// covering only the selected rows.
		cust.setNewParameter("lannovo.implclient.screen.export"+".ExportPanelControl","COLUMN_SEPARATOR","\t");
		cust.setNewParameter("lannovo.implclient.screen.export"+".ExportPanelControl","LINE_SEPARATOR"  ,"\n");
		cust.setNewParameter("lannovo.implclient.screen.export"+".ExportPanelControl","COLUMN_NAME_AS_FIRST_LINE", new Boolean(true));
		cust.setNewParameter("lannovo.implclient.screen.export"+".ExportPanelControl","ONLY_SELECTED_ROWS", new Boolean(true));
		
		String drawala="lannovo.client.print";
		// Each print figure class gets its own colour, font and truncation defaults; truncation is
		// off for both text figures.
		cust.setNewParameter(drawala+".SimpleDrawFigure","figcolor"       ,new Color(1,112,135)         );
		cust.setNewParameter(drawala+".IndependentDrawFigure","figcolor"       ,new Color(0,0,70)         );	
		cust.setNewParameter(drawala+".TextDrawFigure","textfont"         ,new Font("Arial",Font.PLAIN,10));
		cust.setNewParameter(drawala+".TextDrawFigure","texttrunc",new Boolean(false));
		cust.setNewParameter(drawala+".SpecialTextDrawFigure","textfont"         ,new Font("Arial",Font.PLAIN,10));
		cust.setNewParameter(drawala+".SpecialTextDrawFigure","figcolor"       ,new Color(0,0,70)         );
		cust.setNewParameter(drawala+".SpecialTextDrawFigure","texttrunc",new Boolean(false));
		
		
		// Labels are laid out 2 across and 5 down, 10 per grid.
		cust.setNewParameter(drawala+".MailingLabelDistribution","numberfichinwidth"  ,new Integer(2)				  );
		cust.setNewParameter(drawala+".MailingLabelDistribution","numberfichinheight" ,new Integer(5)				  );
		cust.setNewParameter(drawala+".MailingLabelDistribution","firstwidthgap"      ,new Integer(12)				  );
		cust.setNewParameter(drawala+".MailingLabelDistribution","firstheightgap"     ,new Integer(4)					  );
		cust.setNewParameter(drawala+".MailingLabelDistribution","widthgap"       	  ,new Integer(5)					  );
		cust.setNewParameter(drawala+".MailingLabelDistribution","heightgap"	      ,new Integer(10)					  );
		// Across a row: first gap 12, card 240, gap 5, card 240, giving 497 in the same units.
		cust.setNewParameter(drawala+".MailingLabelDistribution","cardwidth"	      ,new Integer(240)					  );
		cust.setNewParameter(drawala+".MailingLabelDistribution","cardheight"	      ,new Integer(80)					  );
		
	 	// Runs last so the dialog defaults and required keys are in place before cust is returned.
	 	createAllDefaultDialogBox(cust);
	 	
	 	return cust;
 	}
    
    
    /**
     *  Deactivates the request of the save dialog boxes of the insert and update managers.
     */
    public void endOfCustomizationDialogBox(DefaultCustomization cust)throws FatalException{
      // Each key read below has to hold an UpdSimpleResponseBox by the time this runs, since the
      // value is cast and then dereferenced; all of them are declared required in
      // createAllDefaultDialogBox.
      String formcl="lannovo.implclient.screen.form";
      UpdSimpleResponseBox dial;
      
     
      // For the insert manager, the getDemande object is deactivated on four dialogs: the three
      // save-then dialogs and dialsavesihide.
      dial=(UpdSimpleResponseBox)cust.getParameter(formcl+".CardFormInsertManager","UPDDIALOG_SAVE_THEN_COMEBACK");
      dial.getDemande().setActive(false);
      dial=(UpdSimpleResponseBox)cust.getParameter(formcl+".CardFormInsertManager","UPDDIALOG_SAVE_THEN_INSERT");
      dial.getDemande().setActive(false);
      dial=(UpdSimpleResponseBox)cust.getParameter(formcl+".CardFormInsertManager","UPDDIALOG_SAVE_THEN_UPDATE");
      dial.getDemande().setActive(false);
      dial=(UpdSimpleResponseBox)cust.getParameter(formcl+".CardFormInsertManager","dialsavesihide");
      dial.getDemande().setActive(false);

      // For the update manager, the set differs: no save-then-update key, but dialsavesichgfilter
      // is included.
      dial=(UpdSimpleResponseBox)cust.getParameter(formcl+".CardFormUpdateManager","UPDDIALOG_SAVE_THEN_COMEBACK");
      dial.getDemande().setActive(false);
      dial=(UpdSimpleResponseBox)cust.getParameter(formcl+".CardFormUpdateManager","UPDDIALOG_SAVE_THEN_INSERT");                                     
      dial.getDemande().setActive(false);
      dial=(UpdSimpleResponseBox)cust.getParameter(formcl+".CardFormUpdateManager","dialsavesihide");
      dial.getDemande().setActive(false);                               
      dial=(UpdSimpleResponseBox)cust.getParameter(formcl+".CardFormUpdateManager","dialsavesichgfilter");
      dial.getDemande().setActive(false);                               
    }
    
    // *****************************************************
	// *********** privates   ********
	// *****************************************************
	
    
    

    
	private void createAllDefaultDialogBox(DefaultCustomization cust)throws FatalException{
		// Every key here is prefixed with the class name of its owner, as in
		// prepareDefaultCustomization.
		Rectangle bounds;
		String forcl="lannovo.implclient.screen.form";
  	
  	
		// dialog box centered on the screen, clamped to the screen when larger
		Dimension dim =new Dimension(400,300);
		Toolkit toolkit = Toolkit.getDefaultToolkit();	
		Dimension screendim = toolkit.getScreenSize ();
		// Centres a 400 by 300 box. Example: on a 1280 by 1024 screen, x = (1280 - 400) / 2 = 440
		// and y = (1024 - 300) / 2 = 362.
		int y=(screendim.height-dim.height)/2;
		int x=(screendim.width-dim.width)/2;
		bounds= new Rectangle(x,y,dim.width,dim.height);
		// A screen narrower than the box gives a negative x, so the box is pinned to the left edge
		// and takes the screen width. Example: a width of 320 gives x = -40, which becomes x 0
		// with width 320.
		if(bounds.x<0){
			bounds.x=0;
			bounds.width=screendim.width;
		}
		// Height is handled the same way. Example: a height of 240 gives y = -30, which becomes y
		// 0 with height 240.
		if(bounds.y<0){
			bounds.y=0;
			bounds.height=screendim.height;
		}

		String fctdial="lannovo.implclient.screen.dialogbox";
		// The bounds are worked out once from the screen size when this runs and are stored as a
		// fixed Rectangle.
		cust.setNewParameter(fctdial+".GeneralSimpleResponseBox","bounds",bounds);
		cust.setNewParameter(fctdial+".GeneralSimpleResponseBox","coulbtnforgrd",Color.black);
		cust.setNewParameter(fctdial+".GeneralSimpleResponseBox","coulbtnbacgrd",new Color(227,255,245));
		cust.setNewParameter(fctdial+".GeneralSimpleResponseBox","coulbtnsaveforgrd",new Color(255,153,153));
		cust.setNewParameter(fctdial+".GeneralSimpleResponseBox","coulbtnsavebacgrd",new Color(227,255,245));
		cust.setNewParameter(fctdial+".GeneralSimpleResponseBox","coultitforgrd",Color.blue);
		cust.setNewParameter(fctdial+".GeneralSimpleResponseBox","coultitbacgrd",new Color(210,224,255));



		// These keys are declared with no value; the insert-manager and update-manager keys read
		// by endOfCustomizationDialogBox are among them.
		cust.addRequiredParameter(forcl+".CardFormInsertManager","dialsavesiclose");
		cust.addRequiredParameter(forcl+".CardFormInsertManager","dialsavesihide");
		cust.addRequiredParameter(forcl+".CardFormInsertManager","UPDDIALOG_SAVE_THEN_COMEBACK");
		cust.addRequiredParameter(forcl+".CardFormInsertManager","UPDDIALOG_SAVE_THEN_UPDATE");

		cust.addRequiredParameter(forcl+".CardFormInsertManager","UPDDIALOG_SAVE_THEN_INSERT");

		cust.addRequiredParameter(forcl+".CardFormUpdateManager","dialsavesiclose");
		cust.addRequiredParameter(forcl+".CardFormUpdateManager","dialsavesihide");
		cust.addRequiredParameter(forcl+".CardFormUpdateManager","dialsavesichgfilter");
	
		cust.addRequiredParameter(forcl+".CardFormUpdateManager","UPDDIALOG_SAVE_THEN_COMEBACK");
		cust.addRequiredParameter(forcl+".CardFormUpdateManager","UPDDIALOG_SAVE_THEN_INSERT");
	
		// Deletion and no-save dialogs are declared required as well, but
		// endOfCustomizationDialogBox leaves them untouched.
		cust.addRequiredParameter(forcl+".CardFormUpdateManager","dialsuppr");
		cust.addRequiredParameter(forcl+".CardFormUpdateManager","dialsupprafterinsert");

	
		cust.addRequiredParameter(forcl+".CardFormUpdateManager","NOSAVE_THEN_COMEBACK");
		cust.addRequiredParameter(forcl+".CardFormUpdateManager","NOSAVE_THEN_NEXT_INSERT");
	
		cust.addRequiredParameter(forcl+".ListForm","dialsuppr");
		cust.addRequiredParameter(forcl+".ListForm","dialactimposs");
		cust.addRequiredParameter(forcl+".SelectRecordForm","dialselectmanq");
	  
		// Required keys also reach field, selection-builder and print classes beyond the form
		// managers.
		cust.addRequiredParameter(forcl+".field.ImplField","dialerrrech");
	
		String formforeigncompon="lannovo.implclient.query.selectbuilder";
		cust.addRequiredParameter(formforeigncompon+".CriteriaResearchUnit","dialerr");
		cust.addRequiredParameter("lannovo.client.print.PrintManager","dialerror");
	}
	
	
}
