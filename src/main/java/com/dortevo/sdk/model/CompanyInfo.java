/*
 * Wraps the company lookup reply: a success flag and a nested Company that carries only the
 * company name; company reads null until set.
 */
package com.dortevo.sdk.model;

public class CompanyInfo {
    private boolean success;
    private Company company;

    public boolean isSuccess() { return success; }
    public void setSuccess(boolean success) { this.success = success; }
    public Company getCompany() { return company; }
    public void setCompany(Company company) { this.company = company; }

    public static class Company {
        private String companyName;

        public String getCompanyName() { return companyName; }
        public void setCompanyName(String companyName) { this.companyName = companyName; }
    }
}
