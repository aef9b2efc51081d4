/*
 * Mutable holder for a decision model function description: its signature with and without
 * parameter names, two integer schema codes, and whether it belongs to a decision service. The
 * constructor sets every field, and each field can later be replaced through its setter, with no
 * checks on the values.
 */
package com.quarilix.rmaserver.handlers.metaphor.decisionmodel;

public class NdRmaDecisionModelFunctionalResponse
{
   private String signature;
   private String signatureWithParamNames;
   /**
    * The schema type and subtype are plain integers that this class stores without giving them any
    * meaning or range.
    */
   private int schemaType;
   private int schemaSubType;
   private boolean decisionService;

   public NdRmaDecisionModelFunctionalResponse(String signature, String signatureWithParamNames, int schemaType, int schemaSubType, boolean decisionService)
   {
      this.signature = signature;
      this.signatureWithParamNames = signatureWithParamNames;
      this.schemaType = schemaType;
      this.schemaSubType = schemaSubType;
      this.decisionService = decisionService;
   }

   public String getSignature()
   {
      return signature;
   }

   public void setSignature(String signature)
   {
      this.signature = signature;
   }

   public String getSignatureWithParamNames()
   {
      return signatureWithParamNames;
   }

   public void setSignatureWithParamNames(String signatureWithParamNames)
   {
      this.signatureWithParamNames = signatureWithParamNames;
   }

   public int getSchemaType()
   {
      return schemaType;
   }

   public void setSchemaType(int schemaType)
   {
      this.schemaType = schemaType;
   }

   public int getSchemaSubType()
   {
      return schemaSubType;
   }

   public void setSchemaSubType(int schemaSubType)
   {
      this.schemaSubType = schemaSubType;
   }

   public boolean isDecisionService()
   {
      return decisionService;
   }

   public void setDecisionService(boolean decisionService)
   {
      this.decisionService = decisionService;
   }
}
